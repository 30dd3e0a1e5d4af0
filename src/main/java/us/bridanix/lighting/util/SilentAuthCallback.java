package us.bridanix.lighting.util;

/**
 * Every path sends exactly one result, which is what releases the wait in
 * EliotTokenHelper.acquireAccessToken.
 */
public final class SilentAuthCallback implements com.microsoft.identity.client.d_2 {
    final BooleanSyncResult syncResult;

    SilentAuthCallback(BooleanSyncResult syncResult) {
        this.syncResult = syncResult;
    }

    @Override
    public void a() {
        Logger.debug(EliotTokenHelper.getTag(EliotTokenHelper.INSTANCE), "User cancelled login");
        syncResult.sendBooleanResult(false);
    }

    @Override
    public void b(com.microsoft.identity.client.e_2 authenticationResult) {
        Logger.debug(EliotTokenHelper.getTag(EliotTokenHelper.INSTANCE), "Successfully authenticated silently");
        AnalyticsReporter.reportEvent(Metric.UserLoggedInAutomatically);
        // The id token is stored before the result is sent, so it is in place when
        // acquireAccessToken returns true.
        EliotTokenHelper.INSTANCE.setIdToken(authenticationResult.a());
        syncResult.sendBooleanResult(true);
    }

    @Override
    public void c(com.microsoft.identity.client.p.c_2 exception) {
        Logger.errorWithException(EliotTokenHelper.getTag(EliotTokenHelper.INSTANCE),
                "Silent authentication failed",
                exception);
        AnalyticsReporter.reportError(Metric.UserAutomaticLogInFailure, exception);
        syncResult.sendBooleanResult(false);
    }
}
