/*
 * Singleton entry point for creating, updating, deleting, resyncing and discovering scenes through
 * the cloud scene API. Each request method puts a placeholder Function1 into a Ref.ObjectRef,
 * replaces it with an attempt object that holds the same ref, and invokes that object with 1. This
 * lets a failed attempt call itself again through the ref. Discovery runs on a background thread
 * while the caller waits on a BooleanSyncResult, and falls back to cached scenes if no success
 * arrives. The error dialog is kept in static state that the discovery attempt reads and writes
 * through the getter and setter.
 */
package us.bridanix.lighting.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.cloud2.CloudHelper;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Scene;
import us.bridanix.lighting.dialog.SyncAlert;

public final class SceneManager {
    public static final SceneManager INSTANCE = new SceneManager();

    private static final String TAG = SceneManager.class.getSimpleName();

    /**
     * Shared by all callers: a failed discovery sets it and a successful one clears it, so a
     * single stored alert is reused across failures.
     */
    private static SyncAlert errorDialog;

    private SceneManager() {
    }

    /**
     * Static bridge that lets DiscoverScenesTask reach the private retry method from the
     * background thread.
     */
    public static final void runDiscoverScenes(SceneManager manager, BooleanSyncResult syncResult, ItemsList cloudItems, StopWatch stopWatch, CloudSceneApi cloudApi, ParseCacheHelper cacheHelper, Function1 scenesReceived) {
        manager.discoverScenesWithRetry(syncResult, cloudItems, stopWatch, cloudApi, cacheHelper, scenesReceived);
    }

    /**
     * The argument is ignored; every call returns the same class-name tag.
     */
    public static final String getTag(SceneManager manager) {
        return TAG;
    }

    /**
     * Runs synchronously and returns whether the delete attempt succeeded; the listener is also
     * told the outcome.
     */
    public static final boolean deleteScene(final String sceneId, final Callback<Boolean> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        // The holder lets an attempt re-invoke itself for a retry.
        final Ref.ObjectRef attempt = new Ref.ObjectRef<>();
        attempt.element = FalseAttemptCallback.INSTANCE;

        final class DeleteSceneAttempt extends Lambda implements Function1 {
            DeleteSceneAttempt() {
                super(1);
            }

            public final boolean deleteSceneAttempt(int attemptNumber) {
                Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Attempt Number to send Scenes Request: " + attemptNumber + ", deleteScene: " + sceneId);
                CharSequence sequence = sceneId;
                boolean deleted = false;
                // A null or empty id makes no request: the listener gets onSuccess(FALSE) and the
                // method returns false.
                if (sequence != null && sequence.length() > 0) {
                    Logger.debug(SceneManager.getTag(SceneManager.INSTANCE), "Deleting scene " + sceneId);
                    if (CloudSceneApi.deleteScene(sceneId).isSuccess()) {
                        AnalyticsReporter.report(Metric.SceneDeleted);
                        listener.onSuccess(Boolean.TRUE);
                        // The local module is removed only after a successful cloud delete, and
                        // only after the listener has been told.
                        DeviceManager.INSTANCE.removeModule(sceneId);
                        deleted = true;
                    } else {
                        AnalyticsReporter.reportWithProperties(Metric.SceneDeletionFailed, MapsKt.mapOf(TuplesKt.to("Attempt Count", String.valueOf(attemptNumber))));
                        // The first call passes 1, so the first failure calls onError and returns
                        // false; only an attempt number below 1 tries again.
                        if (attemptNumber < 1) {
                            deleted = (Boolean) ((Function1) attempt.element).invoke(attemptNumber + 1);
                        } else {
                            listener.onError(new Throwable("Unable to delete scene " + sceneId));
                        }
                    }
                } else {
                    listener.onSuccess(Boolean.FALSE);
                }
                return deleted;
            }

            @Override
            public Object invoke(Object p1) {
                return this.deleteSceneAttempt(((Number) p1).intValue());
            }
        }

        // The real attempt is stored in the holder in the same expression that invokes it, so its
        // self-call through attempt.element reaches itself and not the placeholder.
        return (Boolean) ((Function1) (attempt.element = new DeleteSceneAttempt())).invoke(1);
    }

    private final void discoverScenesWithRetry(BooleanSyncResult syncResult, ItemsList cloudItems, StopWatch stopWatch, CloudSceneApi cloudApi, ParseCacheHelper cacheHelper, Function1<? super Boolean, Unit> scenesReceived) {
        Ref.ObjectRef attempt = new Ref.ObjectRef<>();
        attempt.element = NoOpUnitCallback.INSTANCE;
        ((Function1) (attempt.element = new DiscoverScenesAttempt(cloudApi, cacheHelper, attempt, cloudItems, scenesReceived, stopWatch, syncResult))).invoke(1);
    }

    public static void discoverScenesDefault(SceneManager manager, ItemsList cloudItems, StopWatch stopWatch, CloudSceneApi cloudApi, ParseCacheHelper cacheHelper, Function1 scenesReceived, int mask, Object marker) {
        // Bit 4 of mask forces cloudApi to null and bit 8 forces cacheHelper to null, and
        // discoverScenes then uses the default instances. For example, mask 12 replaces both.
        // marker is not read.
        manager.discoverScenes(cloudItems, stopWatch, (mask & 4) != 0 ? null : cloudApi, (mask & 8) != 0 ? null : cacheHelper, scenesReceived);
    }

    public final void createScene(SceneModel scene, final Callback<SceneModel> listener) {
        Intrinsics.checkNotNullParameter(scene, "scene");
        Intrinsics.checkNotNullParameter(listener, "listener");

        Ref.ObjectRef attempt = new Ref.ObjectRef<>();
        attempt.element = NoOpAttemptCallback.INSTANCE;
        ((Function1) (attempt.element = new CreateSceneAttempt(scene, listener, attempt))).invoke(1);
    }

    public final void discoverScenes(ItemsList cloudItems, StopWatch stopWatch, CloudSceneApi cloudApi, ParseCacheHelper cacheHelper, Function1<? super Boolean, Unit> scenesReceived) {
        Intrinsics.checkNotNullParameter(cloudItems, "cloudItems");
        Intrinsics.checkNotNullParameter(stopWatch, "stopWatch");
        Intrinsics.checkNotNullParameter(scenesReceived, "scenesReceived");

        if (cloudApi == null) {
            cloudApi = CloudSceneApi.instance;
        }

        if (cacheHelper == null) {
            cacheHelper = ParseCacheHelper.INSTANCE;
        }

        final BooleanSyncResult syncResult = new BooleanSyncResult();
        // The discovery runs on a background thread while this thread blocks below on the shared
        // syncResult.
        ThreadHelper.runOnBackgroundThread(new DiscoverScenesTask(syncResult, cloudItems, stopWatch, cloudApi, cacheHelper, scenesReceived));

        // The discovery sends TRUE at the end of both its success path and its cache-fallback
        // path, so a false result here comes from the 10000 wait running out. The background work
        // is not stopped here and can still call scenesReceived later.
        boolean successReceived = syncResult.awaitSuccessWithTimeout(10000);
        // Fall back to the cached scenes when the cloud request did not finish in time.
        if (!successReceived) {
            List deviceViewModelsList;
            // This is the same fallback as the discovery's error path: cached scene items become
            // view models and are merged into cloudItems, and no cache means nothing is merged.
            ItemsList oldCacheItemsFound = cacheHelper.loadCachedItems(AppPreferences.instance);
            if (oldCacheItemsFound != null) {
                Scene[] sceneItems = oldCacheItemsFound.getSceneItems();
                if (sceneItems != null) {
                    List<DeviceViewModel> deviceViewModels = new ArrayList<>(sceneItems.length);
                    for (Scene scene : sceneItems) {
                        deviceViewModels.add(scene.getViewModel());
                    }
                    deviceViewModelsList = deviceViewModels;
                } else {
                    deviceViewModelsList = null;
                }
            } else {
                deviceViewModelsList = null;
            }

            if (deviceViewModelsList == null) {
                deviceViewModelsList = CollectionsKt.emptyList();
            }

            Iterator it = deviceViewModelsList.iterator();

            while (it.hasNext()) {
                DeviceViewModel deviceViewModel = (DeviceViewModel) it.next();
                CloudHelper.instance.applyDeviceData(deviceViewModel, cloudItems);
            }

            // Called with true even when the cache was empty, so callers cannot tell a fallback
            // from a fresh result by this flag.
            scenesReceived.invoke(true);
        }
    }

    public final SyncAlert getErrorDialog() {
        return errorDialog;
    }

    public final boolean reSyncScenes() {
        Ref.ObjectRef attempt = new Ref.ObjectRef<>();
        attempt.element = FalseSceneCallback.INSTANCE;
        return (Boolean) ((Function1) (attempt.element = new ReSyncScenesAttempt(attempt))).invoke(1);
    }

    public final void setErrorDialog(SyncAlert syncAlert) {
        errorDialog = syncAlert;
    }

    public final void updateScene(SceneModel scenePayload, final Callback<SceneModel> listener) {
        Intrinsics.checkNotNullParameter(scenePayload, "scenePayload");
        Intrinsics.checkNotNullParameter(listener, "listener");

        Ref.ObjectRef attempt = new Ref.ObjectRef<>();
        // Same holder pattern as createScene; the update attempt also puts the payload schedule
        // back after sending.
        attempt.element = NoOpSceneCallback.INSTANCE;
        ((Function1) (attempt.element = new UpdateSceneAttempt(scenePayload, listener, attempt))).invoke(1);
    }
}
