/*
 * Receives the outcome of the silent token request that EliotTokenHelper.acquireAccessToken
 * starts, and forwards it as a boolean through a BooleanSyncResult. A success stores the id token
 * and sends true; a cancel or an error sends false. Analytics events are reported on success and
 * on error.
 */
package us.bridanix.lighting.util;

public final class SilentAuthCallback implements com.microsoft.identity.client.AuthenticationCallback {
    /**
     * The same object that acquireAccessToken reads its return value from.
     */
    final BooleanSyncResult syncResult;

    SilentAuthCallback(BooleanSyncResult syncResult) {
        this.syncResult = syncResult;
    }

    @Override
    public void onCancel() {
        Logger.debug(EliotTokenHelper.getTag(EliotTokenHelper.INSTANCE), "User cancelled login");
        syncResult.sendBooleanResult(false);
    }

    @Override
    public void onSuccess(com.microsoft.identity.client.AuthenticationResult authenticationResult) {
        Logger.debug(EliotTokenHelper.getTag(EliotTokenHelper.INSTANCE), "Successfully authenticated silently");
        AnalyticsReporter.report(Metric.UserLoggedInAutomatically);
        // The id token is stored before true is sent, so it is in place when acquireAccessToken
        // returns true.
        EliotTokenHelper.INSTANCE.setIdToken(authenticationResult.getIdToken());
        syncResult.sendBooleanResult(true);
    }

    @Override
    public void onError(com.microsoft.identity.client.exception.MsalException exception) {
        Logger.errorWithException(EliotTokenHelper.getTag(EliotTokenHelper.INSTANCE),
                "Silent authentication failed",
                exception);
        AnalyticsReporter.reportWithException(Metric.UserAutomaticLogInFailure, exception);
        syncResult.sendBooleanResult(false);
    }
}
