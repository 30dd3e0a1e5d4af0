/*
 * Runs one blocking app-config request: fetchWithRetry starts the asynchronous call, then waits up
 * to 3000 ms on a BooleanSyncResult that the response or failure callback signals. The callbacks
 * store the config and loaded flag in AppConfigHelper and record the outcome in a flag the caller
 * gets back. For attempts below 1 they instead rerun the fetch through the shared reference with
 * the next attempt number and pass on its result.
 */
package us.bridanix.lighting.cloud;

import com.google.gson.Gson;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import retrofit2.Response;

import us.bridanix.lighting.model.AppConfig;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.FeatureAvailability;
import us.bridanix.lighting.util.Logger;

final class FetchAttempt extends Lambda implements Function1 {
    /**
     * Holds this instance once AppConfigHelper assigns it, so the callbacks can rerun the fetch
     * with the next attempt number.
     */
    final Ref.ObjectRef ref;

    FetchAttempt(Ref.ObjectRef ref) {
        super(1);
        this.ref = ref;
    }

    public final boolean fetchWithRetry(final int attempt) {
        final AppConfigHelper helper = AppConfigHelper.instance;
        Logger.debug(AppConfigHelper.getTag(helper), "Attempt Number for Scenes Request: " + attempt + ", getAppConfig");
        // Returned after the wait; it stays false if no callback sets it before the wait ends.
        final Ref.BooleanRef fetched = new Ref.BooleanRef();
        fetched.element = false;
        final BooleanSyncResult sync = new BooleanSyncResult();
        Logger.debug(AppConfigHelper.getTag(helper), "Requesting App Config");

        final class OnResponse extends Lambda implements Function1 {
            OnResponse() {
                super(1);
            }

            public final void onResponse(Response<AppConfig> response) {
                boolean successful = response.isSuccessful();
                // When attempt is 1 or more, an unsuccessful response records and signals nothing:
                // the caller waits the full 3000 ms, gets false, and loaded stays null, so the
                // next getter fetches again.
                if(!successful) {
                    if(attempt < 1) {
                        fetched.element = (Boolean) ((Function1) FetchAttempt.this.ref.element).invoke(attempt + 1);
                        sync.sendBooleanResult(fetched.element);
                    }
                }
                else {
                    // While this reports available, the response body is ignored, and a fixed
                    // config parsed from the embedded JSON is stored with loaded forced to TRUE.
                    if(FeatureAvailability.instance.isAvailable()) {
                        AppConfigHelper.setConfig(helper, new Gson().fromJson("{\"firmwareVersion\":\"2.1.0.8-DEV\",\"prerequisites\":[0,5],\"scenesEnabled\":true,\"triggers\":[2],\"userAlert\":{\"expirationDate\":\"2019-08-01\",\"message\":\"Ad Hoc Message to be display to User\",\"numberOfTimesToShow\":3,\"version\":\"1\"}}", AppConfig.class));
                        AppConfigHelper.setLoaded(helper, Boolean.TRUE);
                    }
                    else {
                        AppConfigHelper.setConfig(helper, response.body());
                        // A successful status with no body counts as not loaded.
                        AppConfigHelper.setLoaded(helper, response.body() != null);
                    }

                    Boolean loaded = AppConfigHelper.getLoaded(helper);
                    fetched.element = loaded != null ? loaded.booleanValue() : false;
                    // loaded is non-null here, so isReady returns it without starting another
                    // fetch.
                    sync.sendBooleanResult(AppConfigHelper.isReady(helper));
                }
            }

            @Override
            public Object invoke(Object response) {
                this.onResponse((Response) response);
                return Unit.INSTANCE;
            }
        }

        final class OnFailure extends Lambda implements Function1 {
            OnFailure() {
                super(1);
            }

            @Override
            public Object invoke(Object error) {
                this.invoke((Throwable) error);
                return Unit.INSTANCE;
            }

            public final void invoke(Throwable error) {
                if(attempt < 1) {
                    fetched.element = (Boolean) ((Function1) FetchAttempt.this.ref.element).invoke(attempt + 1);
                    sync.sendBooleanResult(fetched.element);
                }
                else {
                    Logger.debug(AppConfigHelper.getTag(helper), "Failed to getAppConfig. " + error.getMessage());
                    // Caches FALSE, so later getters return null or empty lists without fetching
                    // again.
                    AppConfigHelper.setConfig(helper, null);
                    AppConfigHelper.setLoaded(helper, Boolean.FALSE);
                    sync.sendBooleanResult(AppConfigHelper.isReady(helper));
                }
            }
        }

        CloudClient.instance.fetchAppConfig(new OnResponse(), new OnFailure());
        // Bounds the caller's block to 3000 ms even if neither callback runs.
        sync.awaitWithTimeout(3000);
        return fetched.element;
    }

    @Override
    public Object invoke(Object attempt) {
        return this.fetchWithRetry(((Number) attempt).intValue());
    }
}
