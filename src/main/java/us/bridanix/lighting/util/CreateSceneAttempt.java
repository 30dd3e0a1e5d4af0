/*
 * One create-scene request to the cloud, run as a Kotlin Function1 whose integer argument is the
 * attempt number. On success it reports onboarding and analytics events and passes the response
 * data to the listener's onSuccess. On failure it records the failure with the attempt count, then
 * either calls onError or re-invokes the function in the shared attempt holder with the next
 * number. SceneManager.createScene stores this object in that holder before the first call, so the
 * re-invocation reaches this same object.
 */
package us.bridanix.lighting.util;

import kotlin.Unit;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.model.ApiResponse;

final class CreateSceneAttempt extends Lambda implements Function1 {
    final SceneModel scene;
    final Callback listener;
    final Ref.ObjectRef attempt;

    CreateSceneAttempt(SceneModel scene, Callback listener, Ref.ObjectRef attempt) {
        super(1);
        this.scene = scene;
        this.listener = listener;
        this.attempt = attempt;
    }

    public final void createSceneAttempt(int attemptNumber) {
        Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Attempt Number to send Scenes Request: " + attemptNumber + ", createScene: " + this.scene.getPayload().getName());
        ApiResponse response = CloudSceneApi.instance.createScene(this.scene);
        if (response.isSuccess()) {
            Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Scene created successfully");
            OnboardingController.reportSceneCreationSuccess();
            AnalyticsReporter.report(Metric.SceneCreated);
            this.listener.onSuccess(response.getData());
            return;
        }
        Logger.error(SceneManager.getTag(SceneManager.INSTANCE), "Error creating the scene - " + response.getCode());
        // The failure is recorded for the rating prerequisites; only a success can prompt.
        OnboardingController.reportSceneCreationFailure();
        AnalyticsReporter.reportWithProperties(Metric.SceneCreationFailed, MapsKt.mapOf(TuplesKt.to("Attempt Count", String.valueOf(attemptNumber))));
        // SceneManager.createScene starts at 1, so a first failure goes straight to onError. Only
        // a number below 1 takes the retry path: for example, 0 fails, retries as 1, and then
        // reports the error.
        if (attemptNumber >= 1) {
            this.listener.onError(new Throwable("Error creating the scene - " + response.getCode()));
        } else {
            ((Function1) this.attempt.element).invoke(attemptNumber + 1);
        }
    }

    public Object invoke(Object p1) {
        this.createSceneAttempt(((Number) p1).intValue());
        return Unit.INSTANCE;
    }
}
