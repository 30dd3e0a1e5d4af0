/*
 * One cloud request to redeliver scenes, run as a Function1 that takes the attempt number and
 * returns a Boolean. An error is reported with the attempt count. At 1 or higher it then returns
 * false; below 1 it returns whatever the function in the shared attempt holder returns for the
 * next number. SceneManager.reSyncScenes puts this object in that holder before the first call.
 */
package us.bridanix.lighting.util;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.model.ApiResponse;

final class ReSyncScenesAttempt extends Lambda implements Function1 {
    final Ref.ObjectRef attempt;

    ReSyncScenesAttempt(Ref.ObjectRef attempt) {
        super(1);
        this.attempt = attempt;
    }

    public final boolean reSyncScenesAttempt(int attemptNumber) {
        Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Attempt Number for Scene Request: " + attemptNumber + ", reSyncScenes");
        boolean result;
        ApiResponse<Boolean> response = CloudSceneApi.instance.resyncScenes();
        if (response.isError()) {
            AnalyticsReporter.reportWithProperties(Metric.ReSyncScenesFailed, MapsKt.mapOf(TuplesKt.to("Attempt Count", String.valueOf(attemptNumber))));
            if (attemptNumber >= 1) {
                Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Failed to request redeliver of scenes.");
                result = false;
            } else {
                result = (Boolean) ((Function1) this.attempt.element).invoke(attemptNumber + 1);
            }
        } else {
            // Any non-error response is counted as a resync for analytics, while the value
            // returned is the response's own success flag.
            result = response.isSuccess();
            AnalyticsReporter.report(Metric.ReSyncedScenes);
        }
        return result;
    }

    public Object invoke(Object p1) {
        return this.reSyncScenesAttempt(((Number) p1).intValue());
    }
}
