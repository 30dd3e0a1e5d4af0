/*
 * Builds a fresh ItemsList from the cloud by running three background tasks in parallel: device
 * states, plant and module discovery, and scene discovery. refreshCloud lets only one refresh run
 * at a time. The static pendingRefresh holds the running refresh, and later callers block on it
 * and receive its result. After the combined sync succeeds, the calling thread resolves group and
 * scene MAC addresses and module ids in four passes, one after another. Each pass fans out to
 * background threads and is joined with a counter and a 10000 timeout. The cloud device data is
 * then merged into the list, and the list is cached and handed to any waiters.
 */
package us.bridanix.lighting.cloud2;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.data.cloud.CloudSceneApi;
import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.cloud.Group;
import us.bridanix.lighting.device.Scene;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceDiscovery;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.DeviceType;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.ParseCacheHelper;
import us.bridanix.lighting.util.PlantDiscoveryHelper;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.ResItemFactory;
import us.bridanix.lighting.util.SceneManager;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.SyncResult;
import us.bridanix.lighting.util.ThreadHelper;

public final class CloudHelper {
    /**
     * Non-null only while a refresh is in flight. refreshCloud installs it under the
     * CloudHelper.class lock, and later callers await it instead of starting a second refresh. It
     * is completed with SUCCESS and the items, or with ABORTED and null, and then reset to null.
     * It is volatile so that the reset is seen by threads that read it outside the lock.
     */
    private static volatile SyncResult<ItemsList> pendingRefresh;
    /**
     * Shared singleton; the constructor is private, and refreshCloud's plant task calls
     * discoverDevices through this instance.
     */
    public static final CloudHelper instance = new CloudHelper();
    private static final String TAG;

    static {
        // The simple class name serves as the tag for every debug log written here.
        String simpleName = CloudHelper.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "CloudHelper::class.java.simpleName");
        TAG = simpleName;
    }

    private CloudHelper() {}

    /**
     * Returns the DeviceDiscovery singleton's error state; isEndpointAvailable is built on whether
     * this is non-null.
     */
    private final SyncAlert getCloudEndpoint() {
        return DeviceDiscovery.instance.getErrorState();
    }

    /**
     * Runs plant discovery, then module discovery for each plant found, all on the calling thread.
     * onPlantsDone is handed to discoverPlants. onDone is invoked with TRUE after the module loop,
     * whatever discoverModules did. refreshCloud maps these two callbacks to its plant and module
     * results.
     */
    final void discoverDevices(final ItemsList items, final Function1<? super Boolean, Unit> onPlantsDone, final Function1<? super Boolean, Unit> onDone, final StopWatch stopWatch, PlantHolder webSocketHelper, PlantDiscoveryHelper plantDiscoveryHelper, DeviceDiscovery endpointHelper) {
        List arrayList;

        long startTime = System.currentTimeMillis();

        // Discover Plants first
        List discoveredPlants = plantDiscoveryHelper.discoverPlants(items, stopWatch, null, null, null, onPlantsDone);

        // A plant is registered with the PlantHolder through getOrCreatePlant only when exactly
        // one plant is found. With zero or several plants none is registered, so this loop runs at
        // most once.
        if(discoveredPlants != null && discoveredPlants.size() == 1) {
            Iterator iterator = discoveredPlants.iterator();

            while(iterator.hasNext()) {
                Plant plant = (Plant)iterator.next();
                webSocketHelper.getOrCreatePlant(plant.getId());
            }
        }

        String str = TAG;
        // Durations are plain differences of currentTimeMillis, in milliseconds.
        Logger.debug(str, "discoverEliotPlants() end with duration " + (System.currentTimeMillis() - startTime) + " msec");
        Logger.debug(str, "discoverEliotPlants() - onSuccess() - calling discoverEliotModules()");

        long modulesStartTime = System.currentTimeMillis();

        // A null result from discoverPlants counts as no plants, so the module loop is skipped and
        // onDone still fires.
        if (discoveredPlants != null) {
            arrayList = discoveredPlants;
        } else {
            arrayList = CollectionsKt.emptyList();
        }

        Iterator iterator1 = arrayList.iterator();

        while(iterator1.hasNext()) {
            Plant plant = (Plant) iterator1.next();
            // Modules are discovered one plant after another, into the shared items list, with
            // nulls for the last two arguments.
            endpointHelper.discoverModules(plant.getId(), items, null, null);
        }

        String tag = TAG;
        Logger.debug(tag, "discoverEliotModules() end with duration " + (System.currentTimeMillis() - modulesStartTime) + " msec");
        Logger.debug(tag, "getAllModulesForPlant() - onSuccess() - calling getDeviceStatuses()");
        // Success is reported whatever discoverModules did. In refreshCloud this sends the
        // "ocfDeviceListUpdated" broadcast and sets the module flag to true.
        onDone.invoke(Boolean.TRUE);
        stopWatch.mark("discoverEliotModules");
    }

    /**
     * Asks every group to resolve its MAC addresses in parallel and blocks until all have answered
     * or the 10000 wait ends. The combined boolean is never read, and the same items instance is
     * returned. refreshCloud calls this after the sync succeeds and before updateBrokenGroups.
     */
    private final ItemsList updateGroupMacAddresses(ItemsList items) {
        StopWatch stopWatch = new StopWatch("Update Group Mac Addresses");
        BooleanSyncResult syncResult = new BooleanSyncResult();
        // count and booleanRef are Ref holders because anonymous classes cannot assign captured
        // locals. The synchronized callback guards them across the background threads.
        Ref.IntRef count = new Ref.IntRef();
        count.element = 0;
        final Ref.BooleanRef booleanRef = new Ref.BooleanRef();
        booleanRef.element = true;

        // Signals the combined result once every group has reported back
        Function1<Boolean, Unit> groupMacCallback = new Function1<Boolean, Unit>() {
            // Synchronized on the single callback instance, so no increment is lost when groups
            // answer at the same time. Example with three groups answering true, false, true:
            // count goes 1, 2, 3 and the running AND goes true, false, false. At the third answer
            // count reaches the group count and false is sent. A group that never answers leaves
            // the result unsent, and the caller waits out the timeout.
            public final synchronized void onGroupMacUpdated(boolean success) {
                int i = count.element + 1;
                count.element = i;
                Ref.BooleanRef allSucceeded = booleanRef;
                allSucceeded.element = allSucceeded.element && success;

                // The group count is read again from items on each callback rather than captured
                // once.
                int max = items.getGroupItems().length;

                if (i >= max) {
                    syncResult.sendBooleanResult(allSucceeded.element);
                }
            }

            @Override
            public Unit invoke(Boolean obj) {
                onGroupMacUpdated(obj);
                return Unit.INSTANCE;
            }
        };

        // One background task per group; each calls resolveMacAddresses and reports through the
        // shared callback.
        for(final Group group : items.getGroupItems()) {
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                public final void runAction() {
                    group.resolveMacAddresses(new Function1<Boolean, Unit>() {
                        public final void onResult(boolean success) {
                            groupMacCallback.invoke(success);
                        }

                        @Override
                        public Unit invoke(Boolean obj) {
                            onResult(obj);
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    this.runAction();
                    return Unit.INSTANCE;
                }
            });
        }

        Group[] groups = items.getGroupItems();

        // With no groups no callback ever fires, so the result is sent here; otherwise the wait
        // below would run to its timeout.
        if (groups == null || groups.length == 0) {
            syncResult.sendBooleanResult(Boolean.TRUE);
        }

        // The result is ignored; the method returns whether or not every group succeeded or
        // answered in time.
        syncResult.awaitSuccessWithTimeout(10000);
        stopWatch.stop();
        return items;
    }

    /**
     * Uses the same fan-out and join as updateGroupMacAddresses, but over scenes, calling
     * setupLocation on each. refreshCloud runs it after updateBrokenGroups and before
     * updateBrokenScenes.
     */
    private final ItemsList updateSceneMacAddresses(ItemsList items) {
        StopWatch stopWatch = new StopWatch("Update Scene Mac Addresses");
        BooleanSyncResult syncResult = new BooleanSyncResult();
        Ref.IntRef count = new Ref.IntRef();
        count.element = 0;
        final Ref.BooleanRef booleanRef = new Ref.BooleanRef();
        booleanRef.element = true;

        // Signals the combined result once every scene has reported back
        Function1<Boolean, Unit> sceneMacCallback = new Function1<Boolean, Unit>() {
            // Same rule as for groups: once count reaches the current number of scenes, the AND of
            // every reported success is sent.
            public final synchronized void onSceneMacUpdated(boolean success) {
                int i = count.element + 1;
                count.element = i;
                Ref.BooleanRef allSucceeded = booleanRef;
                allSucceeded.element = allSucceeded.element && success;

                int max = items.getSceneItems().length;

                if (i >= max) {
                    syncResult.sendBooleanResult(allSucceeded.element);
                }
            }

            @Override
            public Unit invoke(Boolean obj) {
                onSceneMacUpdated(obj);
                return Unit.INSTANCE;
            }
        };

        for(final Scene scene : items.getSceneItems()) {
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                public final void runAction() {
                    scene.setupLocation(new Function1<Boolean, Unit>() {
                        public final void onResult(boolean success) {
                            sceneMacCallback.invoke(success);
                        }

                        @Override
                        public Unit invoke(Boolean obj) {
                            onResult(obj);
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    this.runAction();
                    return Unit.INSTANCE;
                }
            });
        }

        Scene[] scenes = items.getSceneItems();

        // With no scenes nothing would ever call back, so true is sent here to end the wait at
        // once.
        if (scenes == null || scenes.length == 0) {
            syncResult.sendBooleanResult(Boolean.TRUE);
        }

        // Whether this wait succeeds or times out, the items are returned unchanged by this
        // method.
        syncResult.awaitSuccessWithTimeout(10000);
        stopWatch.stop();
        return items;
    }

    /**
     * Applies Kotlin-style default arguments. Each set bit in the mask i replaces one argument
     * before the call is delegated to refreshCloud. Bit 2 clears syncResult, so refreshCloud
     * creates its own. Bits 4 through 1024 select, in order, the DeviceManager, PlantHolder,
     * AppPreferences, ParseCacheHelper, ServiceCatalogImpl, CloudSceneApi, LocalBroadcastHelper,
     * DeviceDiscovery and SceneManager singletons. Example: i = 6 (2 + 4) drops syncResult and
     * uses DeviceManager.instance, keeping every other argument as passed. obj is not read.
     */
    public static ItemsList refreshCloudWithDefaults(CloudHelper helper, HashMap deviceData, BooleanSyncResult syncResult, DeviceManager itemsHelper, PlantHolder webSocketHelper, AppPreferences cacheHelper, ParseCacheHelper parseCacheHelper, ServiceCatalogImpl serviceCatalogImpl, CloudSceneApi scenesImpl, LocalBroadcastHelper broadcastHelper, DeviceDiscovery endpointHelper, SceneManager scenesHelper, int i, Object obj) {
        if((i & 2) != 0 ) {
            syncResult = null;
        }

        if((i & 4) != 0 ) {
            itemsHelper = DeviceManager.instance;
        }

        if((i & 8) != 0 ) {
            webSocketHelper = PlantHolder.INSTANCE;
        }

        if((i & 16) != 0 ) {
            cacheHelper = AppPreferences.instance;
        }

        if((i & 32) != 0 ) {
            parseCacheHelper = ParseCacheHelper.INSTANCE;
        }

        if((i & 64) != 0 ) {
            serviceCatalogImpl = ServiceCatalogImpl.instance;
        }

        if((i & 128) != 0 ) {
            scenesImpl = CloudSceneApi.instance;
        }

        if((i & 256) != 0 ) {
            broadcastHelper = LocalBroadcastHelper.INSTANCE;
        }

        if((i & 512) != 0 ) {
            endpointHelper = DeviceDiscovery.instance;
        }

        if((i & 1024) != 0){
            scenesHelper = SceneManager.INSTANCE;
        }

        return helper.refreshCloud(deviceData, syncResult, itemsHelper, webSocketHelper, cacheHelper, parseCacheHelper, serviceCatalogImpl, scenesImpl, broadcastHelper, endpointHelper, scenesHelper);
    }

    /**
     * Converts one cloud device view model into a Device and inserts it into items. The conversion
     * runs even when items is null, and the device is then dropped.
     */
    public final void applyDeviceData(DeviceViewModel data, ItemsList items) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Device device = ResItemFactory.fromCloudResource((DeviceViewModel) data);

        if (items != null) {
            items.insert(device);
        }
    }

    /**
     * Builds a fresh ItemsList from the cloud and blocks the calling thread until done. It returns
     * the filled list, or null when any of the parallel syncs reports false. If another refresh is
     * already running, the call waits for it and returns that refresh's result, ignoring its own
     * arguments. A syncResult passed in receives the combined sync boolean; otherwise a private
     * one is made.
     */
    public final ItemsList refreshCloud(HashMap<String, DeviceViewModel> deviceData, BooleanSyncResult syncResult, DeviceManager itemsHelper, PlantHolder  webSocketHelper, AppPreferences cacheHelper, ParseCacheHelper parseCacheHelper, ServiceCatalogImpl serviceCatalogImpl, CloudSceneApi scenesImpl, LocalBroadcastHelper broadcastHelper, DeviceDiscovery endpointHelper, SceneManager scenesHelper) {

        Intrinsics.checkParameterIsNotNull(deviceData, "deviceData");
        Intrinsics.checkParameterIsNotNull(itemsHelper, "itemsHelper");
        Intrinsics.checkParameterIsNotNull(webSocketHelper, "webSocketHelper");
        Intrinsics.checkParameterIsNotNull(cacheHelper, "cacheHelper");
        Intrinsics.checkParameterIsNotNull(parseCacheHelper, "parseCacheHelper");
        Intrinsics.checkParameterIsNotNull(serviceCatalogImpl, "serviceCatalogImpl");
        Intrinsics.checkParameterIsNotNull(scenesImpl, "scenesImpl");
        Intrinsics.checkParameterIsNotNull(broadcastHelper, "broadcastHelper");
        Intrinsics.checkParameterIsNotNull(endpointHelper, "endpointHelper");
        Intrinsics.checkParameterIsNotNull(scenesHelper, "scenesHelper");

        // One stopwatch covers the whole refresh and is shared with the state, plant and module,
        // and scene tasks.
        StopWatch stopWatch = new StopWatch(null, Metric.RetrieveCloudDataTime);

        Intent intent = new Intent("ocgDeviceListRefreshing");

        // The refreshing broadcast goes out before the in-flight check, so callers that end up
        // waiting on another refresh send it too.
        LocalBroadcastHelper.sendLocalBroadcast(intent, null, null);

        SyncResult<ItemsList> running;
        // The check and the install happen together under the class lock, so exactly one caller
        // creates pendingRefresh. Every caller that finds it already set goes on to await it.
        synchronized (CloudHelper.class) {
            running = pendingRefresh;
            if (running == null) {
                pendingRefresh = new SyncResult<>();
            }
        }
        if (running != null) {
            Logger.debug(TAG, "Already refreshing cloud.");
            running.await();
            // An aborted refresh sends null, so in that case waiters also get null.
            return (ItemsList) running.getResult();
        }

        BooleanSyncResult sync = syncResult != null ? syncResult : new BooleanSyncResult();

        // Built with the injected helpers; all three background tasks below fill this same
        // instance.
        final ItemsList items = new ItemsList(this, webSocketHelper, cacheHelper, parseCacheHelper, itemsHelper, serviceCatalogImpl, scenesImpl);

        // Each flag is null until its task reports, then true or false. statesSynced starts as
        // true, so the states task can change the outcome only by reporting false.
        Ref.ObjectRef  plantsSynced = new Ref.ObjectRef();
        plantsSynced.element = null;

        final Ref.ObjectRef modulesSynced = new Ref.ObjectRef();
        modulesSynced.element = null;

        final Ref.ObjectRef scenesSynced = new Ref.ObjectRef();
        scenesSynced.element = null;

        final Ref.ObjectRef statesSynced = new Ref.ObjectRef();
        statesSynced.element = true;

        // Collects the parallel sync results; signals true once all succeed, false as soon as one fails
        Function4<Boolean, Boolean, Boolean, Boolean, Unit> syncCallback = new Function4<Boolean, Boolean, Boolean, Boolean, Unit>() {
            // Each call carries one non-null argument, for the task that finished; null arguments
            // keep the earlier value. Example: plants true, then modules true, leave scenes null,
            // so nothing is sent. Scenes true then makes all four true, and true is sent. Had
            // scenes reported false, false would be sent at once without waiting for the rest.
            public final synchronized void onSyncResults(Boolean plantResult, Boolean moduleResult, Boolean sceneResult, Boolean stateResult) {
                plantsSynced.element = plantResult == null ? (Boolean) plantsSynced.element : plantResult;
                modulesSynced.element = moduleResult == null ? (Boolean) modulesSynced.element : moduleResult;
                scenesSynced.element = sceneResult == null ? (Boolean) scenesSynced.element : sceneResult;
                statesSynced.element = stateResult == null ? (Boolean) statesSynced.element : stateResult;

                Boolean success = true;

                if (Intrinsics.areEqual(plantsSynced.element, success) && Intrinsics.areEqual(modulesSynced.element, success) && Intrinsics.areEqual(scenesSynced.element, success) && Intrinsics.areEqual(statesSynced.element, success)) {
                    sync.sendBooleanResult(success);
                } else {
                    Boolean fail = false;

                    // While some flags are still null and none is false, nothing is sent and
                    // awaitSuccess keeps waiting.
                    if(Intrinsics.areEqual(plantsSynced.element, fail) || Intrinsics.areEqual(modulesSynced.element, fail) || Intrinsics.areEqual(scenesSynced.element, fail) || Intrinsics.areEqual(statesSynced.element, fail)){
                        Logger.debug(TAG, "A Sync returned false: Plants: " + plantsSynced.element + ", Modules: " + modulesSynced.element + ", Scenes: " + scenesSynced.element + ", States: " + statesSynced.element);

                        sync.sendBooleanResult(fail);
                    }
                }
            }

            @Override
            public Unit invoke(Boolean plantResult, Boolean moduleResult, Boolean sceneResult, Boolean stateResult) {
                onSyncResults(plantResult, moduleResult, sceneResult, stateResult);
                return Unit.INSTANCE;
            }
        };

        // Kept in a Ref so the states task and the merge below read one holder, which is later
        // replaced with the filtered map.
        final Ref.ObjectRef deviceDataRef = new Ref.ObjectRef();
        deviceDataRef.element = deviceData;

        // First task: fetch device states for deviceData; its callback fills the fourth, states,
        // slot.
        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            public void runAction(){
                endpointHelper.requestDeviceStates((HashMap) deviceDataRef.element, stopWatch, itemsHelper, new Function1<Boolean, Unit>() {
                    public void onResult(boolean success) {
                        syncCallback.invoke((Boolean) null, (Boolean) null, (Boolean) null, success);
                    }

                    @Override
                    public Unit invoke(Boolean obj) {
                        onResult(obj);
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public Unit invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }
        });

        final StopWatch localStopwatch = stopWatch;

        // Second task: plant and module discovery through discoverDevices. It passes the
        // PlantHolder, PlantDiscoveryHelper and DeviceDiscovery singletons rather than the
        // webSocketHelper and endpointHelper parameters.
        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            public final void runAction() {
                Function1<Boolean, Unit> onPlantsSynced = new Function1<Boolean, Unit>() {
                    public void onResult(boolean success) {
                        syncCallback.invoke(Boolean.valueOf(success), (Boolean) null, (Boolean) null, (Boolean) null);
                    }

                    @Override
                    public Unit invoke(Boolean obj) {
                        onResult(obj);
                        return Unit.INSTANCE;
                    }
                };
                Function1<Boolean, Unit> onModulesSynced = new Function1<Boolean, Unit>() {
                    public void onResult(boolean success) {
                        // The device-list-updated broadcast is sent for every module result,
                        // before that result is recorded.
                        Intent intent = new Intent("ocfDeviceListUpdated");

                        LocalBroadcastHelper.sendLocalBroadcast(intent, null, null);

                        syncCallback.invoke((Boolean) null, success, (Boolean) null, (Boolean) null);
                    }

                    @Override
                    public Unit invoke(Boolean o) {
                        onResult(o.booleanValue());
                        return Unit.INSTANCE;
                    }
                };

                CloudHelper.instance.discoverDevices(items, onPlantsSynced, onModulesSynced, localStopwatch, PlantHolder.INSTANCE, PlantDiscoveryHelper.INSTANCE, DeviceDiscovery.instance);
            }

            @Override
            public Unit invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }
        });

        // Third task: scene discovery with the injected SceneManager and CloudSceneApi; it fills
        // the scene slot.
        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            public final void runAction() {
                scenesHelper.discoverScenes(items, localStopwatch, scenesImpl, null, new Function1<Boolean, Unit>() {
                    public void onResult(boolean success) {
                        syncCallback.invoke((Boolean) null, (Boolean) null, success, (Boolean) null);
                    }

                    @Override
                    public Unit invoke(Boolean obj) {
                        onResult(obj);
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public Unit invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }
        });

        // Blocks until the combined result arrives. On false, waiters get ABORTED with null, the
        // in-flight marker is cleared and null is returned. The partly filled items are then not
        // used.
        if (!sync.awaitSuccess()) {
            SyncResult<ItemsList> pendingRefresh1 = pendingRefresh;
            if (pendingRefresh1 != null) {
                pendingRefresh1.sendResult(SyncResult.Status.ABORTED, null);
            }

            pendingRefresh = null;
            return null;
        } else {
            // The four passes run one after another on this thread, each blocking until its batch
            // finishes or times out. MAC addresses are therefore resolved before module ids, for
            // groups and for scenes.
            updateGroupMacAddresses(items);
            updateBrokenGroups(items);
            updateSceneMacAddresses(items);
            updateBrokenScenes(items);

            Map deviceMap = (HashMap) deviceDataRef.element;
            Map filteredHashMap = (Map) (new LinkedHashMap());

            // An entry is kept only if its device type id resolves through DeviceType and its key
            // matches the module id of a device already in items. Example: keys A and B with valid
            // types, and items holding a device with module id A, leave only A. The module id list
            // is rebuilt from items for every entry.
            for(Map.Entry entry : (Set<Map.Entry>) deviceMap.entrySet()) {

                if(DeviceType.Companion.fromIdOrType(((DeviceViewModel) entry.getValue()).getDeviceTypeId()) == null)
                    continue;

                BaseDevice[] baseDevices = items.getDeviceItems();
                ArrayList moduleIds = (ArrayList) (new ArrayList(baseDevices.length));

                for (BaseDevice baseDevice : baseDevices) {
                    moduleIds.add(baseDevice.getModuleId());
                }

                if (moduleIds.contains(entry.getKey())) {
                    filteredHashMap.put(entry.getKey(), entry.getValue());
                }
            }
            // Later reads of deviceDataRef see the filtered map. A LinkedHashMap is a HashMap, so
            // the casts below hold.
            deviceDataRef.element = filteredHashMap;

            // States are applied to items for the filtered entries before each entry is also
            // inserted as a Device.
            endpointHelper.updateDeviceStates(items, (HashMap) filteredHashMap, null);

            // Iterates over a copy of the keys, so changes to the map during insertion cannot
            // disturb the loop.
            for(Object key : new HashSet(((HashMap) deviceDataRef.element).keySet())) {
                Device device = ResItemFactory.fromCloudResource((DeviceViewModel) ((HashMap) deviceDataRef.element).get(key));
                items.insert(device);
            }

            stopWatch.stop();

            // The cache is written before the caller merges these items into its list: serialize
            // stamps the cache with the save time, and a cache saved after the merge counted as
            // newer than the live list (the next validateCache replaced the live devices with it).
            ParseCacheHelper.cacheItemsList(items, AppPreferences.instance);
            // The device count is written off the calling thread. It may finish after this method
            // has returned.
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                public final void runAction() {
                    // The count is taken when the task runs, not when it is scheduled.
                    AppPreferences.setDeviceCount(items.getDeviceItems().length);
                }

                @Override
                public Unit invoke() {
                    this.runAction();
                    return Unit.INSTANCE;
                }
            });

            // Waiters blocked in refreshCloud receive this same items instance. The marker is then
            // cleared, so the next call starts a new refresh.
            SyncResult<ItemsList> pendingRefresh1 = pendingRefresh;
            if (pendingRefresh1 != null) {
                pendingRefresh1.sendResult(SyncResult.Status.SUCCESS, items);
            }

            pendingRefresh = null;
            return items;
        }
    }

    /**
     * True exactly when DeviceDiscovery's error state is non-null.
     */
    public final boolean isEndpointAvailable() {
        return getCloudEndpoint() != null;
    }

    /**
     * Asks each group to resolve its module ids in parallel, with the same counter join and 10000
     * wait as the MAC passes. The combined boolean is discarded, and items is returned as given.
     */
    public final ItemsList updateBrokenGroups(ItemsList items) {
        Intrinsics.checkParameterIsNotNull(items, "items");

        StopWatch stopWatch = new StopWatch("Update Broken Groups");
        BooleanSyncResult syncResult = new BooleanSyncResult();

        Ref.IntRef count = new Ref.IntRef();
        count.element = 0;

        final Ref.BooleanRef booleanRef = new Ref.BooleanRef();
        booleanRef.element = true;

        // Signals the combined result once every group has reported back
        Function1<Boolean, Unit> groupCheckCallback = new Function1<Boolean, Unit>() {
            // Once count reaches the current group count, the AND of all answers is sent; a single
            // false answer makes it false.
            public final synchronized void onGroupChecked(boolean success) {
                int i = count.element + 1;
                count.element = i;

                booleanRef.element = ((Boolean) booleanRef.element).booleanValue() && success;

                int max = items.getGroupItems().length;

                if (i >= max) {
                    syncResult.sendBooleanResult(booleanRef.element);
                }
            }

            @Override
            public Unit invoke(Boolean obj) {
                onGroupChecked(obj);
                return Unit.INSTANCE;
            }
        };

        // Each element is cast to Group inside its own background task.
        for(final Object obj : items.getGroupItems()) {
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                public final void runAction() {
                    ((Group) obj).resolveModuleIds(new Function1<Boolean, Unit>() {
                        public final void onResult(boolean success) {
                            groupCheckCallback.invoke(success);
                        }

                        @Override
                        public Unit invoke(Boolean obj) {
                            onResult(obj);
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    this.runAction();
                    return Unit.INSTANCE;
                }
            });
        }

        Group[] groups = items.getGroupItems();

        // Without groups no callback would end the wait, so true is sent here directly.
        if (groups == null || groups.length == 0) {
            syncResult.sendBooleanResult(Boolean.TRUE);
        }

        // Waits for the join or the timeout; either way the groups keep whatever state
        // resolveModuleIds left.
        syncResult.awaitSuccessWithTimeout(10000);
        stopWatch.stop();
        return items;
    }

    /**
     * Runs resolveModuleIds on every scene in parallel and blocks until all have answered or the
     * 10000 timeout passes. Returns the same items instance.
     */
    public final ItemsList updateBrokenScenes(ItemsList items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        StopWatch stopWatch = new StopWatch("Update Broken Scenes");
        BooleanSyncResult syncResult = new BooleanSyncResult();
        Ref.IntRef count = new Ref.IntRef();
        count.element = 0;
        final Ref.BooleanRef booleanRef = new Ref.BooleanRef();
        booleanRef.element = true;

        // Signals the combined result once every scene has reported back
        Function1<Boolean, Unit> sceneCheckCallback = new Function1<Boolean, Unit>() {
            // Example with two scenes answering false, then true: the AND goes false, false, and
            // at the second answer false is sent. Nothing reads that value.
            public final synchronized void onSceneChecked(boolean success) {
                int i = count.element + 1;
                count.element = i;

                booleanRef.element = ((Boolean) booleanRef.element).booleanValue() && success;
                int max = items.getSceneItems().length;

                if (i >= max) {
                    syncResult.sendBooleanResult(booleanRef.element);
                }
            }

            @Override
            public Unit invoke(Boolean obj) {
                onSceneChecked(obj);
                return Unit.INSTANCE;
            }
        };

        // One background task per scene, each cast to Scene and calling resolveModuleIds.
        for(final Object scene : items.getSceneItems()) {
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                public final void runAction() {
                    ((Scene) scene).resolveModuleIds(new Function1<Boolean, Unit>() {
                        public final void onResult(boolean success) {
                            sceneCheckCallback.invoke(success);
                        }

                        @Override
                        public Unit invoke(Boolean obj) {
                            onResult(obj);
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    this.runAction();
                    return Unit.INSTANCE;
                }
            });
        }

        Scene[] scenes = items.getSceneItems();
        // No scenes means no callbacks, so the result is sent here to avoid waiting out the
        // timeout.
        if (scenes == null || scenes.length == 0) {
            syncResult.sendBooleanResult(Boolean.TRUE);
        }

        syncResult.awaitSuccessWithTimeout(10000);
        stopWatch.stop();
        return items;
    }
}
