/*
 * Fetches the scene list from the cloud, turns it into device view models and merges each into the
 * given items list, as a Function1 taking the attempt number. On an error at attempt 1 or higher
 * it shows a shared error dialog and falls back to scenes loaded from the preference cache. Below
 * 1 it re-invokes the function in the attempt holder with the next number and stops. Both outcomes
 * end the same way: scenesReceived gets TRUE, the stopwatch finishes and the sync result gets
 * TRUE, which releases the thread waiting in SceneManager.discoverScenes.
 */
package us.bridanix.lighting.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import us.bridanix.ambient.R;
import us.bridanix.lighting.cloud2.CloudHelper;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Scene;
import us.bridanix.lighting.dialog.SyncAlert;

final class DiscoverScenesAttempt extends Lambda implements Function1 {
    final CloudSceneApi cloudApi;
    final ParseCacheHelper cacheHelper;
    final Ref.ObjectRef attempt;
    final ItemsList cloudItems;
    final Function1 scenesReceived;
    final StopWatch stopWatch;
    final BooleanSyncResult syncResult;

    DiscoverScenesAttempt(CloudSceneApi cloudApi, ParseCacheHelper cacheHelper, Ref.ObjectRef attempt, ItemsList cloudItems, Function1 scenesReceived, StopWatch stopWatch, BooleanSyncResult syncResult) {
        super(1);
        this.cloudApi = cloudApi;
        this.cacheHelper = cacheHelper;
        this.attempt = attempt;
        this.cloudItems = cloudItems;
        this.scenesReceived = scenesReceived;
        this.stopWatch = stopWatch;
        this.syncResult = syncResult;
    }

    public final void discoverScenesAttempt(int attemptNumber) {
        Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Attempt Number for Scenes Request: " + attemptNumber + ", getScenes");
        List deviceViewModels2;
        List<SceneModel> data2;
        CloudSceneApi cloudSceneApi = this.cloudApi;
        // A null API or cache helper falls back to the shared default instance, so callers may
        // pass null for either.
        CloudSceneApi usedCloudApi = cloudSceneApi == null ? CloudSceneApi.instance : cloudSceneApi;
        ParseCacheHelper parseCacheHelper = this.cacheHelper;
        ParseCacheHelper usedCacheHelper = parseCacheHelper == null ? ParseCacheHelper.INSTANCE : parseCacheHelper;
        long startTime = System.currentTimeMillis();
        ApiResponse<List<SceneModel>> scenes = usedCloudApi.getScenes();
        if (scenes.isError()) {
            AnalyticsReporter.reportWithProperties(Metric.GetScenesFailed, MapsKt.mapOf(TuplesKt.to("Attempt Count", String.valueOf(attemptNumber))));
            if (attemptNumber >= 1) {
                Logger.error(SceneManager.getTag(SceneManager.INSTANCE), "discoverScenes: onError");
                // The dialog stored in SceneManager is reused if there is one. Only when none is
                // stored is a new generic error alert built, and that alert is then stored, so
                // later failures find the same one.
                SyncAlert alert = SceneManager.INSTANCE.getErrorDialog();
                if (alert == null) {
                    alert = new SyncAlert(R.string.amb_generic_error_title, R.string.scenes_failure_message, R.string.ok, 0, 0, 0, R.string.amb_icon_information_dashed);
                }

                SyncAlert dialog = alert;
                SyncAlert currentDialog = SceneManager.INSTANCE.getErrorDialog();
                if (currentDialog == null) {
                    currentDialog = dialog;
                }

                SceneManager.INSTANCE.setErrorDialog(currentDialog);
                // Enqueueing is skipped when the alert is already queued, so repeated failures do
                // not stack copies of it.
                if (!SyncAlert.Companion.isAlertQueued(dialog)) {
                    SyncAlert.Companion.enqueue(dialog);
                }

                // The cached scene items become the view models to merge. A missing cache or a
                // missing scene array leaves the list null, which is later treated as empty.
                ItemsList oldCacheItemsFound = usedCacheHelper.loadCachedItems(AppPreferences.instance);
                if (oldCacheItemsFound != null) {
                    Scene[] sceneItems = oldCacheItemsFound.getSceneItems();
                    if (sceneItems != null) {
                        deviceViewModels2 = new ArrayList<DeviceViewModel>(sceneItems.length);
                        for (Scene scene : sceneItems) {
                            deviceViewModels2.add(scene.getViewModel());
                        }

                    } else {
                        deviceViewModels2 = null;
                    }
                } else {
                    deviceViewModels2 = null;
                }
            } else {
                ((Function1) this.attempt.element).invoke(attemptNumber + 1);
                // Returning here skips the merge, the callbacks and the sync result; only the
                // retried call delivers them.
                return;
            }
        } else {
            // A successful fetch clears the stored error dialog, so the next failure builds a
            // fresh one.
            SceneManager.INSTANCE.setErrorDialog(null);
            Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "discoverScenes() - onSuccess() - size: " + ((data2 = scenes.getData()) != null ? data2.size() : null));
            List<SceneModel> data = scenes.getData();
            deviceViewModels2 = null;
            if (data != null) {
                // Each SceneModel is wrapped in a SceneViewModel inside a new DeviceViewModel; a
                // null data list leaves the result null.
                deviceViewModels2 = new ArrayList<DeviceViewModel>(CollectionsKt.collectionSizeOrDefault(data, 10));
                for (SceneModel scene2 : data) {
                    deviceViewModels2.add(new DeviceViewModel(new SceneViewModel(scene2)));
                }

            }
        }

        List list = deviceViewModels2;
        List deviceViewModels = list != null ? list : CollectionsKt.emptyList();
        Iterator iterator2 = deviceViewModels.iterator();
        while (iterator2.hasNext()) {
            DeviceViewModel deviceViewModel = (DeviceViewModel) iterator2.next();
            CloudHelper.instance.applyDeviceData(deviceViewModel, this.cloudItems);
        }

        Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "discoverScenes() end with duration " + (System.currentTimeMillis() - startTime) + " msec");
        // The reported count is the size of the mapped list, or the text "null" when no list was
        // built.
        AnalyticsReporter.reportWithProperties(Metric.ScenesRetrieved, MapsKt.mapOf(TuplesKt.to("Number Of Scenes", String.valueOf(list != null ? list.size() : null))));
        Function1 callback = this.scenesReceived;
        Boolean valueOf = Boolean.TRUE;
        callback.invoke(valueOf);
        StopWatch stopWatch = this.stopWatch;
        stopWatch.finish("discoverScenes");
        // TRUE is sent even after the error fallback, so the caller waiting in
        // SceneManager.discoverScenes treats it as success and skips its own cache fallback.
        this.syncResult.sendBooleanResult(valueOf);
    }

    public Object invoke(Object p1) {
        this.discoverScenesAttempt(((Number) p1).intValue());
        return Unit.INSTANCE;
    }
}
