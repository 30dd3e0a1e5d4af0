/*
 * One cloud update of a scene, run as a Function1 whose argument is the attempt number. If the
 * scene has schedules disabled, it removes the payload schedule while sending. It reports the
 * outcome to the listener and to analytics, and on success refreshes the view model of the
 * matching in-memory scene. On failure below attempt 1 it re-invokes the function in the shared
 * attempt holder, which SceneManager.updateScene fills with this object before the first call;
 * from 1 up it calls onError.
 */
package us.bridanix.lighting.util;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.scene.ScheduleModel;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Scene;

final class UpdateSceneAttempt extends Lambda implements Function1 {
    final SceneModel scene;
    final Callback listener;
    final Ref.ObjectRef attempt;

    UpdateSceneAttempt(SceneModel scene, Callback listener, Ref.ObjectRef attempt) {
        super(1);
        this.scene = scene;
        this.listener = listener;
        this.attempt = attempt;
    }

    public final void updateSceneAttempt(int attemptNumber) {
        Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Attempt Number to send Scenes Request: " + attemptNumber + ", updateScene: " + this.scene.getPayload().getName());
        // The schedule is saved first so it can be put back at the end, whatever the outcome.
        ScheduleModel schedule = this.scene.getPayload().getSchedule();
        if (this.scene.getPayload().isDisableSchedule()) {
            this.scene.getPayload().setSchedule((ScheduleModel) null);
        }

        ApiResponse response = CloudSceneApi.updateScene(this.scene);
        if (response.isSuccess()) {
            Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Scene updated successfully");
            AnalyticsReporter.report(Metric.SceneUpdated);
            this.listener.onSuccess(response.getData());
            Scene scene = null;
            Iterator iterator = java.util.Arrays.asList(DeviceManager.INSTANCE.getScenes()).iterator();
            while (iterator.hasNext()) {
                Scene scene2 = (Scene) iterator.next();
                // The first scene whose module id equals the updated scene's id is taken; areEqual
                // allows either id to be null.
                if (Intrinsics.areEqual(scene2.getModuleId(), this.scene.getId())) {
                    scene = (Scene) scene2;
                    break;
                }
            }

            if (scene != null) {
                DeviceViewModel viewModel = scene.getViewModel();
                if (viewModel != null) {
                    // The new view model is built from the payload before the schedule is
                    // restored, so when schedules are disabled it carries no schedule.
                    viewModel.setSceneViewModel(new SceneViewModel(this.scene));
                }
            }
        } else {
            Logger.error(SceneManager.getTag(SceneManager.INSTANCE), "Error updating the scene - " + response.getCode());
            AnalyticsReporter.reportWithProperties(Metric.SceneUpdateFailed, MapsKt.mapOf(TuplesKt.to("Attempt Count", String.valueOf(attemptNumber))));
            if (attemptNumber >= 1) {
                this.listener.onError(new Throwable("Error updating the scene - " + response.getCode()));
            } else {
                ((Function1) this.attempt.element).invoke(attemptNumber + 1);
            }
        }

        // This runs on success and failure alike, so the caller's payload keeps its schedule. A
        // nested retry saves the already cleared schedule, and this outer restore runs after it.
        this.scene.getPayload().setSchedule(schedule);
    }

    public Object invoke(Object p1) {
        this.updateSceneAttempt(((Number) p1).intValue());
        return Unit.INSTANCE;
    }
}
