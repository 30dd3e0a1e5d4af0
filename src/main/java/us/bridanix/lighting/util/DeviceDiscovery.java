/*
 * Keeps the app's device list in step with the cloud. commissionDevice replaces a module's local
 * device with a freshly built one and recaches the list. discoverModules turns the modules fetched
 * for a plant, or the cached list after a failed fetch, into view models applied to the caller's
 * ItemsList. The two state methods request data for each device and count replies until every
 * device has answered. Slow work runs on background threads while callers either block on a sync
 * result or get a completion callback, and the static errorState alert is the one piece of state
 * shared across calls.
 */
package us.bridanix.lighting.util;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import us.bridanix.ambient.R;
import us.bridanix.lighting.cloud2.CloudHelper;
import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.Module;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.LightEndpoint;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.presenter.MacAddress;

public final class DeviceDiscovery {

    public static final DeviceDiscovery instance = new DeviceDiscovery();

    private static final String tag = DeviceDiscovery.class.getSimpleName();

    /**
     * Alert raised by a failed discoverModules; later failures reuse it, so the alert queue is
     * checked against the same object, and the next successful discovery resets it to null.
     */
    private static SyncAlert errorState = null;

    private DeviceDiscovery() {
    }

    //region DEVICE commissioning
    @Nullable
    private final Device createDeviceSync(@Nullable final LightEndpoint endpoint, @Nullable DeviceManager deviceRepository) {
        // Builds the device on a background thread and blocks the caller on result; the worker
        // releases it with null when no device could be built from the endpoint.
        final DeviceManager manager = deviceRepository == null ? DeviceManager.instance : deviceRepository;
        final SyncResult<Device> result = new SyncResult<>();

        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                DeviceViewModel model = endpoint != null ? new DeviceViewModel(endpoint) : null;
                Device device = ResItemFactory.fromCloudResource(model);

                // With no device, the waiting caller is released with null and this branch logs.
                if (device == null) {
                    result.sendResult(SyncResult.Status.SUCCESS, device);
                    Logger.error(DeviceDiscovery.tag, "Failed to create an IDevice for moduleId: " + (endpoint != null ? endpoint.getModuleId() : null));
                    return Unit.INSTANCE;
                }

                // Added with the list-updated broadcast.
                manager.updateDevice(device, true);

                //notify sync result
                result.sendResult(SyncResult.Status.SUCCESS, device);

                // Runs after sendResult, so the waiting caller may already have resumed before the
                // manager's state is reset.
                manager.resetState();
                return Unit.INSTANCE;
            }
        });

        result.awaitWithTimeout(10000);
        return result.getResult();
    }

    /**
     * Looks up the module by id and drops any device already listed under the same MAC address, so
     * commissioning replaces that entry rather than duplicating it. It then builds the new device
     * and saves the device count and the cached list. A null catalog or manager falls back to the
     * shared instance, and an id with no module returns null.
     */
    @Nullable
    public static Device commissionDevice(String moduleId, ServiceCatalogImpl serviceCatalog, DeviceManager deviceManager) {
        if (serviceCatalog == null) serviceCatalog = ServiceCatalogImpl.instance;
        if (deviceManager == null) deviceManager = DeviceManager.instance;
        Module module_ = (Module)serviceCatalog.getModule(moduleId).getData();
        if (module_ == null) {
            Logger.error(tag, "Could not get module with moduleId: " + moduleId);
            return null;
        }

        Logger.debug(tag, "Device commissioned to account, adding device to list. " + module_.getName());

        //remove existing device if existing
        Device existingDevice = deviceManager.getRepository().findByMacAddress(new MacAddress(module_.getMacAddress()));
        if (existingDevice != null) {
            deviceManager.getRepository().remove(existingDevice);
        }

        //create the device, waiting up to 10 seconds for it
        Device newDevice = DeviceDiscovery.instance.createDeviceSync(new LightEndpoint(module_), deviceManager);

        // Count and cache are refreshed even when createDeviceSync returned null, so they reflect
        // the repository after the old entry was removed.
        AppPreferences.setDeviceCount(deviceManager.getRepository().getDeviceItems().length);

        //cache the updated device list
        ParseCacheHelper.cacheItemsList(deviceManager.getRepository(), AppPreferences.instance);

        return newDevice;
    }
    //endregion DEVICE commissioning

    //region DEVICE Sync – modules from catalog and current device data
    @Nullable
    public final Device[] discoverModules(@NotNull String id, @NotNull ItemsList cloudItems, @Nullable ServiceCatalogImpl svcs, @Nullable ParseCacheHelper cache) {
        // Loads the plant's modules and applies each one, as a view model, to cloudItems;
        // cloudItems is changed in place and its device array is returned. On a failed request the
        // method raises the shared alert and falls back to the view models of the cached item
        // list. With no cache or no cached array, nothing is applied and cloudItems comes back as
        // passed.
        svcs = svcs == null ? ServiceCatalogImpl.instance : svcs;
        cache = cache == null ? ParseCacheHelper.INSTANCE : cache;
        ApiResponse<List<Module>> res = svcs.getModulesForPlant(id);
        List<DeviceViewModel> resModels = null;

        if (res.isError()) {
            Logger.error(tag, "discoverEliotModulesForPlant: onError for plant " + id);
            SyncAlert errState = errorState;
            if (errState == null) {
                errState = new SyncAlert(R.string.amb_generic_error_title, R.string.modules_failure_message,
                        R.string.ok, 0, 0, 0, R.string.amb_icon_information_dashed);
            }

            errorState = errorState == null ? errState : errorState;
            SyncAlert.Companion alertCompanion = SyncAlert.Companion;
            // The held alert is reused above, so a repeated failure finds it already queued and
            // does not queue a second copy.
            if (!alertCompanion.isAlertQueued(errState)) {
                alertCompanion.enqueue(errState);
            }
            //retrieve last saved models from cache
            ItemsList cachedItems = cache.loadCachedItems(AppPreferences.instance);
            if (cachedItems != null) {
                Device[] devicesAndGroupsArray = cachedItems.getDevicesAndGroupsArray();
                resModels = null;
                if (devicesAndGroupsArray != null) {
                    ArrayList<DeviceViewModel> destination = new ArrayList<>(devicesAndGroupsArray.length);

                    for (Device deviceAndGroup : devicesAndGroupsArray) {
                        destination.add(deviceAndGroup.getViewModel());
                    }
                    resModels = destination;
                }
            }

        } else {
            // A success clears the alert, so getErrorState returns null until the next failure.
            errorState = null;
            Logger.debug(tag, "discoverEliotModulesForPlant() - onSuccess() for plant " + id
                            + " - size: " + (res.getData() != null ? res.getData().size() : null));

            List<Module> moduleList = res.getData();
            resModels = null;
            if (moduleList != null) {
                // collectionSizeOrDefault returns the list's own size here because a List is a
                // Collection; the 10 applies only to other iterables.
                ArrayList<DeviceViewModel> source = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(moduleList, 10));

                for (Module module_ : moduleList) {
                    source.add(new DeviceViewModel(new LightEndpoint(module_)));
                }
                resModels = source;
            }
        }

        //notify that the device list was updated
        LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("ocfDeviceListUpdated"), null, null, 6, null);

        // update each existing device, add new ones, etc.
        List<DeviceViewModel> resources = resModels == null ? CollectionsKt.<DeviceViewModel>emptyList() : resModels;

        for (DeviceViewModel it : resources) {
            CloudHelper.instance.applyDeviceData(it, cloudItems);
        }

        return cloudItems.getDevicesAndGroupsArray();
    }
    //endregion DEVICE modules from catalog

    //region DEVICE State sync - request power states for each segmented device
    public final void requestDeviceStates(@NotNull final HashMap<String, DeviceViewModel> eliotResources, @NotNull final StopWatch stopWatch, @Nullable DeviceManager demoItemRepository, @NotNull final Function1<? super Boolean, Unit> statesReceived) {

        // Announces the update, then asks each repository device for its state on its own
        // background thread. statesReceived is called once with true, after as many replies as
        // there were devices. Each reply is stored in eliotResources under the device's module id
        // and sent out as a deviceUpdated intent. With an empty repository statesReceived fires at
        // once; if some device never replies, it never fires.
        LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("deviceUpdating"), null, null, 6, null);

        final DeviceManager manager = demoItemRepository == null ? DeviceManager.instance : demoItemRepository;

        if (manager.getRepository().getDeviceItems().length == 0) {
            statesReceived.invoke(true);
            stopWatch.mark("existingDevicesGetStates");
        } else {
            final int length = manager.getRepository().getDeviceItems().length;
            final Ref.IntRef count = new Ref.IntRef();
            count.element = 0;
            // Shared by all reply callbacks: with three devices, the third reply raises count to
            // 3, which meets length, so dirty flags are cleared, statesReceived is called and the
            // stopwatch is marked.
            final Function0 completion = new Function0<Unit>() {
                @Override
                public Unit invoke() {

                    Logger.debug(tag, "received state for existing device: duration: " + stopWatch.getTotalDuration());
                    // The state of every device has arrived.
                    if (++count.element >= length) {
                        manager.clearDirty();
                        statesReceived.invoke(true);
                        stopWatch.mark("existingDevicesGetStates");
                    }
                    return Unit.INSTANCE;
                }
            };

            BaseDevice[] devices = manager.getRepository().getDeviceItems();
            for (final BaseDevice baseDevice : devices) {
                ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {

                        baseDevice.updateDeviceData(5, new Function1<DeviceViewModel, Unit>() {

                            @Override
                            public Unit invoke(@NotNull DeviceViewModel it) {


                                // Keyed by the repository device's module id, the same key
                                // updateDeviceStates looks up in its existingDeviceData map.
                                eliotResources.put(baseDevice.getModuleId(), it);

                                Logger.debug(tag, "Received State for: " + baseDevice.getName() +
                                        ", State: " + it.isPowerOn() + ", Online: " + it.isAvailable());

                                //update the device - markDeviceChanged even if no change in state
                                Device device = ResItemFactory.fromCloudResource(it);
                                manager.markDeviceChanged(device);


                                //broadcast the updated state
                                Intent intent = new Intent("deviceUpdated");
                                intent.putExtra("moduleId", it.getModuleId());
                                intent.putExtra("powerState", it.isPowerOn());
                                LocalBroadcastHelper.sendLocalBroadcast$default(intent, null, null, 6, null);

                                completion.invoke();
                                return Unit.INSTANCE;
                            }
                        });

                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }

    /**
     * Option to load the eliot device data model from existing entity or request from backend.
     */
    public final void updateDeviceStates(@NotNull final ItemsList cloudItems, @NotNull final HashMap<String, DeviceViewModel> existingDeviceData, @Nullable EliotDeviceHelper eliotHelper) {

        // Blocks the calling thread until every device in cloudItems is counted. A device with an
        // entry in existingDeviceData is counted at once, after its model is copied over; any
        // other device is counted when its requested data arrives or when the request throws.
        EliotDeviceHelper helper = eliotHelper == null ? EliotDeviceHelper.INSTANCE : eliotHelper;

        // Without this return, awaitSuccess below would wait with nothing ever counting toward it.
        if (cloudItems.getDeviceItems().length == 0) return;

        final Ref.IntRef count = new Ref.IntRef();
        count.element = 0;
        final BooleanSyncResult syncResult = new BooleanSyncResult();
        final Function0 checkDone = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The device count is read again on each call: with four devices, three of them
                // already known, the loop brings count to 3 and the one outstanding reply brings
                // it to 4, which releases the wait.
                if (++count.element >= cloudItems.getDeviceItems().length) {
                    syncResult.sendBooleanResult(true);
                }
                return Unit.INSTANCE;
            }
        };


        BaseDevice[] devices = cloudItems.getDeviceItems();
        for (final BaseDevice item : devices) {
            if (existingDeviceData.containsKey(item.getModuleId())) {
                DeviceViewModel viewModel = existingDeviceData.get(item.getModuleId());
                if (viewModel != null) {
                    // Copies the cloud item's device model into the stored view model; a key
                    // mapped to null is still counted but gets nothing copied.
                    viewModel.setModel(item.getViewModel().getDeviceModel());
                }
            } else {
                Logger.debug(tag, "Unable to get state for: " + item.getName() + ", initially. Requesting state now.");

                try {
                    item.updateDeviceData(5, new Function1<DeviceViewModel, Unit>() {
                        @Override
                        public Unit invoke(DeviceViewModel it) {

                            checkDone.invoke();
                            return Unit.INSTANCE;
                        }
                    });
                    // the callback counts this device once its state arrives
                    continue;
                } catch (RuntimeException exception) {
                    // A throwing request falls through to the count below, so one failing device
                    // doesn't keep the wait from ending.
                    Logger.error(tag, "Failed to update Eliot Resource: " + item.getName() + ".  " + exception.getMessage());
                }
            }

            checkDone.invoke();
        }

        syncResult.awaitSuccess();
    }

    //endregion DEVICE get states

    public final SyncAlert getErrorState() {
        // Null when no discovery has failed yet or the latest one succeeded.
        return errorState;
    }

    // default-argument bridges: a set bit in mask means the matching argument takes its default
    public static Device commissionDevice$default(String moduleId, ServiceCatalogImpl serviceCatalog, DeviceManager deviceManager, int mask, Object marker) {
        // Example: mask 6 sets bits 2 and 4, so both serviceCatalog and deviceManager become null
        // and commissionDevice falls back to the shared instances; the marker is ignored.
        return commissionDevice(moduleId, (mask & 2) != 0 ? null : serviceCatalog, (mask & 4) != 0 ? null : deviceManager);
    }

    public static Device[] discoverModules$default(DeviceDiscovery discovery, String id, ItemsList cloudItems, ServiceCatalogImpl svcs, ParseCacheHelper cache, int mask, Object marker) {
        // Bits 1 and 2 stand for id and cloudItems, which are always passed through; bits 4 and 8
        // select svcs and cache, and the receiver takes no bit.
        return discovery.discoverModules(id, cloudItems, (mask & 4) != 0 ? null : svcs, (mask & 8) != 0 ? null : cache);
    }

    public static void updateDeviceStates$default(DeviceDiscovery discovery, ItemsList cloudItems, HashMap existingDeviceData, EliotDeviceHelper eliotHelper, int mask, Object marker) {
        // Only bit 4, for eliotHelper, is honoured; cloudItems and the map are always passed
        // through.
        discovery.updateDeviceStates(cloudItems, existingDeviceData, (mask & 4) != 0 ? null : eliotHelper);
    }

}
