/*
 * Represents a scene as a device whose scene items each carry a module id, MAC address, on/off
 * state and optional level, and pushes those states to the matching devices when executed. Scenes
 * can be paired by binding key: a START scene has an END partner, which the companion's
 * findBoundScene looks up among DeviceManager's scenes, and readiness, execution and deletion all
 * consult that partner. Favorite status lives in AppPreferences under a key formatted from the
 * module id. Saves go through syncSceneModel, and creation, deletion and updates run as Setter
 * objects that post their network work to the UI thread and answer through a BooleanSyncResult
 * when one is given.
 */
package us.bridanix.lighting.device;

import android.content.Intent;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import us.bridanix.ambient.R;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.util.AnalyticsReporter;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.ReviewTapCounter;
import us.bridanix.lighting.util.SceneManager;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.LocationDevice;
import us.bridanix.lighting.view.Toggleable;
import us.bridanix.lighting.view.UserProfile;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.model.UserLocation;

public final class Scene extends Device implements LocationDevice, Toggleable
{

    /**
     * Single shared companion; the static-style helpers createScene, findBoundScene and syncModel
     * are all reached through it.
     */
    public static final SceneCompanion companion = new SceneCompanion(null);
    private static final String TAG = Scene.class.getSimpleName();
    /**
     * Set in the primary constructor and returned by the overridden getViewModel, so every scene
     * query in this class reads through it.
     */
    private DeviceViewModel viewModel;
    /**
     * Repository used for device lookup by name, local add and delete, and the readiness check;
     * the defaulting constructor supplies DeviceManager.instance.
     */
    private final DeviceManager itemsHelper;
    private final AppPreferences cacheHelper;
    private final LocalBroadcastHelper broadcastHelper;
    private final SceneManager sceneHelper;

    /**
     * Passes the view model and helpers on to Device and keeps its own references to the four
     * helpers this class uses directly.
     */
    public Scene(DeviceViewModel deviceViewModel,
                 DeviceManager itemsHelper,
                 AppPreferences cacheHelper,
                 LocalBroadcastHelper broadcastHelper,
                 SceneManager sceneHelper,
                 SyncAlert.Companion syncAlert,
                 EliotDeviceHelper eliotDeviceHelper,
                 PlantHolder webSocketHelper,
                 ServiceCatalogImpl serviceCatalogImpl)
    {
        super(deviceViewModel, eliotDeviceHelper, webSocketHelper, serviceCatalogImpl, syncAlert, itemsHelper);
        this.itemsHelper = itemsHelper;
        this.cacheHelper = cacheHelper;
        this.broadcastHelper = broadcastHelper;
        this.sceneHelper = sceneHelper;
        viewModel = deviceViewModel;
    }

    // Each bit of mask selects the default value for the matching parameter
    public Scene(DeviceViewModel deviceViewModel,
                 DeviceManager itemsHelper,
                 AppPreferences cacheHelper,
                 LocalBroadcastHelper broadcastHelper,
                 SceneManager sceneHelper,
                 SyncAlert.Companion syncAlert,
                 EliotDeviceHelper eliotDeviceHelper,
                 PlantHolder webSocketHelper,
                 ServiceCatalogImpl serviceCatalogImpl,
                 int mask,
                 DefaultConstructorMarker marker)
    {
        // The first parameter, the view model, has no default. 510 is 0x1FE, which sets every bit
        // from 2 to 0x100, so the calls in this document that pass mask 510 with nulls get all
        // eight shared instances.
        this(deviceViewModel,
                (mask & 2) != 0 ? DeviceManager.instance : itemsHelper,
                (mask & 4) != 0 ? AppPreferences.instance : cacheHelper,
                (mask & 8) != 0 ? LocalBroadcastHelper.INSTANCE : broadcastHelper,
                (mask & 0x10) != 0 ? SceneManager.INSTANCE : sceneHelper,
                (mask & 0x20) != 0 ? SyncAlert.Companion : syncAlert,
                (mask & 0x40) != 0 ? EliotDeviceHelper.INSTANCE : eliotDeviceHelper,
                (mask & 0x80) != 0 ? PlantHolder.INSTANCE : webSocketHelper,
                (mask & 0x100) != 0 ? ServiceCatalogImpl.instance : serviceCatalogImpl);
    }

    public static String getTag()
    {
        return TAG;
    }

    // region scene companion object
    public static final class SceneCompanion
    {

        private SceneCompanion() {     }

        public SceneCompanion(DefaultConstructorMarker marker)
        {
            this();
        }

        // Each bit of mask selects the default value for the matching parameter
        public static void createScene$default(SceneCompanion sceneCompanion, UserLocation eliotLocation, SceneViewModel sceneViewModel, Callback callback, Scene device, DeviceManager itemsHelper, SceneManager sceneHelper, SyncAlert.Companion syncAlert, int mask, Object marker)
        {
            // With mask 112 (0x10, 0x20 and 0x40 together), as the retry in SceneCreateTask
            // passes, callback and device go through unchanged and the three managers fall back to
            // their shared instances.
            sceneCompanion.createScene(eliotLocation, sceneViewModel,
                    (mask & 4) != 0 ? null : callback,
                    (mask & 8) != 0 ? null : device,
                    (mask & 0x10) != 0 ? DeviceManager.instance : itemsHelper,
                    (mask & 0x20) != 0 ? SceneManager.INSTANCE : sceneHelper,
                    (mask & 0x40) != 0 ? SyncAlert.Companion : syncAlert);
        }

        /**
         * Wraps a bare SceneModel in view models, builds a Scene with every default (mask 510) and
         * registers it with updateDevice(..., true), so a local entry exists before the create
         * request returns.
         */
        private Scene createSceneFromModel(SceneModel model, DeviceManager itemsHelper)
        {
            DeviceViewModel viewModel = new DeviceViewModel(new SceneViewModel(model));
            Scene deviceObj = new Scene(viewModel, null, null, null, null, null, null, null, null, 510, null);
            itemsHelper.updateDevice(deviceObj, true);

            return deviceObj;
        }

        // Each bit of mask selects the default value for the matching parameter
        public static void syncModel$default(SceneCompanion sceneCompanion, SceneViewModel sceneViewModel, Function1 onSuccess, Function1 onFailure, int mask, Object marker)
        {
            // Bit 2 swaps onSuccess for the no-op SceneIgnoreSuccess and bit 4 swaps onFailure for
            // SceneIgnoreError; mask 6 replaces both.
            sceneCompanion.syncModel(sceneViewModel,
                    (mask & 2) != 0 ? SceneIgnoreSuccess.INSTANCE : onSuccess,
                    (mask & 4) != 0 ? SceneIgnoreError.INSTANCE : onFailure);
        }

        // Creates the scene through the scene helper; on failure the user is offered a retry
        public final void createScene(UserLocation eliotLocation, SceneViewModel sceneViewModel, Callback<Boolean> callback, Scene device, DeviceManager itemsHelper, SceneManager sceneHelper, SyncAlert.Companion syncAlert)
        {
            // The stopwatch travels into SceneCreateTask, which finishes it as Success or Failure.
            StopWatch stopwatch = new StopWatch("Create Scene", Metric.NetworkTimer);
            Logger.debug(getLogTag(), "Creating scene named " + sceneViewModel.getName());

            // A given placeholder is reused, as on a retry; otherwise a new one is created and
            // registered with DeviceManager.instance rather than the itemsHelper argument, which
            // only SceneCreateTask uses.
            Scene deviceToSubmit = (device != null) ? device : createSceneFromModel(sceneViewModel.getSceneModel(), DeviceManager.instance);
            // runSetter gets the placeholder and true; the task then swaps or removes that
            // placeholder when the answer arrives.
            Device.COMPANION.runSetter(deviceToSubmit, true, new SceneCreateTask(sceneHelper, sceneViewModel, itemsHelper,
                    deviceToSubmit, stopwatch, callback, syncAlert, eliotLocation));
        }

        /* region Helper Methods */

        // Finds the end scene bound to the given scene; an end scene itself has none
        public final Scene findBoundScene(SceneViewModel sceneViewModel)
        {
            Scene boundScene = null;
            // A null view model does not count as END, so it goes on to the search with a null
            // binding key.
            if (((sceneViewModel != null) ? sceneViewModel.getBindingState() : null) == BindingState.END)
                return null;
            for (Scene scene : DeviceManager.instance.getScenes())
            {
                // Obtain the corresponding scene to toggle if binding exists
                boolean areBindingsEqual = Objects.equals( scene.getBindingKey(),
                        (sceneViewModel != null) ? sceneViewModel.getBindingKey() : null);
                // Only END scenes qualify and the first one with an equal key wins; two null keys
                // compare equal under Objects.equals, so those scenes match as well.
                boolean bound = (areBindingsEqual && (scene.getBindingState() == BindingState.END));

                if (bound)
                {
                    boundScene = scene;
                    break;
                }
            }

            return boundScene;
        }

        public final Scene findSceneFor(Scene device)
        {
            // The device's scene view model may be null; findBoundScene handles that case.
            return findBoundScene(device.getViewModel().getSceneViewModel());
        }

        public final String getLogTag()
        {
            return Scene.getTag();
        }

        // Saves the scene model and refreshes the view model with the returned model
        public final void syncModel(SceneViewModel sceneViewModel, Function1<? super SceneModel, Unit> onSuccess, Function1<? super Throwable, Unit> onFailure)
        {
            // The temporary Scene exists only to reach syncSceneModel; SceneLoadCallback copies
            // the saved model into the given sceneViewModel and then calls onSuccess.
            Scene deviceObj = new Scene(new DeviceViewModel(sceneViewModel), null, null, null, null, null, null, null, null, 510, null);
            deviceObj.syncSceneModel(new SceneLoadCallback(sceneViewModel, onSuccess, onFailure));
        }
        // endregion
    }
    // endregion

    // region inherited Device Implementation
    @Override
    public boolean isValid()
    {
        // A scene is valid only when all of its items, and those of a START scene's partner,
        // resolve to known devices.
        return allDevicesReady();
    }

    @Override
    public boolean allDevicesReady()
    {
        // Check if all included devices are resolved
        ItemsList devices = this.itemsHelper.getRepository();
        // A missing scene view model or item list is treated as empty, so a scene with no items
        // passes the item loop.
        SceneViewModel sceneObj = getViewModel().getSceneViewModel();
        List<SceneDeviceViewModel> list = (sceneObj != null) ? sceneObj.getSceneItems() : null;

        if (list == null)                                   list = CollectionsKt.emptyList();
        // Each item's module id must be a key in the repository; the first miss returns false.
        for (SceneDeviceViewModel cachedSceneDevice : list)
            if (!(devices.hasItemWithKey(cachedSceneDevice.getModuleId())))    return false;

        // Check if all devices of a bound scene are resolved
        if (getBindingState() == BindingState.START)
        {
            // The partner is always in END state, so its own call stops after the item check and
            // the recursion goes at most one level deep; a START scene with no partner is never
            // ready.
            Scene boundScene = companion.findSceneFor(this);
            return (boundScene != null) && boundScene.allDevicesReady();
        }
        return true;
    }

    // Preference key under which this scene's favorite flag is stored
    private String getFavoriteKey()
    {
        // Inactive scenes get an empty key, and a null resource string also leaves the key empty.
        String key = "";
        if (isActive())
        {
            String pref = AppResources.getString(R.string.amb_fav_pref, getViewModel().getModuleId());
            if (pref != null)    key = pref;
        }
        return key;
    }

    @Override
    public boolean isScheduled()
    {
        // A scene with no scene view model is reported as unscheduled.
        SceneViewModel sceneObj = getViewModel().getSceneViewModel();
        return ((sceneObj != null) ? sceneObj.isScheduled() : false);
    }

    @Override
    public boolean isSelected()
    {
        syncFavorite();
        // Runs syncFavorite first so a flag kept under the artik-id key is moved to the module-id
        // key before this read.
        return AppPreferences.getFlagForKey$default(cacheHelper, getFavoriteKey(), false, null, null, 12, null);
    }

    /**
     * Sets this scene to favorite.
     */
    @Override
    public void setSelected(boolean isSelected)
    {
        // Comparing with the stored flag means favoritesDevicesUpdated is broadcast only on a real
        // change; the write, the analytics event and the listener notification happen on every
        // call.
        boolean oldValue = AppPreferences.getFlagForKey$default(cacheHelper, getFavoriteKey(), false, null, null, 12, null);
        if (isSelected != oldValue)
        {
            Intent intent = new Intent("favoritesDevicesUpdated");
            LocalBroadcastHelper.sendLocalBroadcast$default(intent, null, null, 6, null);
        }
        AppPreferences.setFlagAndBroadcastDefault(cacheHelper, getFavoriteKey(), isSelected, null, null, null, 28, null);

        AnalyticsReporter.report(isSelected ? Metric.SceneFavorited : Metric.SceneUnfavorited);
        notifyListeners();
    }

    @Override
    public boolean isEnabled()
    {
        // Enabled means shadow-toggled, so outside shadow review mode a scene always reads as
        // disabled.
        return isShadowToggled();
    }

    @Override
    public boolean isShadowToggled()
    {
        // With no review mode, or any mode other than SHADOW_REVIEW, the scene never reports
        // itself as toggled.
        ReviewMode currentMode = ReviewTapCounter.INSTANCE.getCurrentMode();
        if (currentMode != null)
        {
            switch (currentMode)
            {
                case SHADOW_REVIEW:
                    // getToggleState maps null to END, so only START yields true; any other
                    // BindingState value throws NoWhenBranchMatchedException.
                    switch (getToggleState())
                    {
                        case START:
                            return true;

                        case END:
                            return false;

                        default:
                            throw new NoWhenBranchMatchedException();
                    }

                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean isExecutable()
    {
        // Scenes are always executable, whether or not their devices are resolved.
        return true;
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        SceneViewModel sceneObj = getViewModel().getSceneViewModel();
        // With no scene view model the call does nothing; true stores START as the toggle state
        // and false stores END.
        if (sceneObj != null)
            sceneObj.setToggleBindingState(isEnabled ? BindingState.START : BindingState.END);
    }

    public String getBindingKey()
    {
        return getViewModel().getBindingKey();
    }

    public BindingState getBindingState()
    {
        return getViewModel().getBindingState();
    }

    public BindingState getToggleState()
    {
        BindingState state = getViewModel().getToggleBindingState();
        // A missing toggle state reads as END, which keeps isShadowToggled false.
        return (state != null) ? state : BindingState.END;
    }

    @Override
    public DeviceViewModel getViewModel()
    {
        return this.viewModel;
    }

    // Executes scene or scene bound to this scene
    @Override
    public void execute()
    {
        // Save a reference to all devices to be included
        List<SceneDeviceViewModel> cachedSceneObjects = null;

        // If a scene is bound to this scene, use support devices of bound scene; else use default
        // support devices
        if (isShadowToggled())
        {
            // Obtain reference to bound scene if exists
            Scene boundScene = companion.findSceneFor(this);
            // When toggled, the partner's items are run instead; if there is no partner or it has
            // no item list, the scene's own items are used.
            SceneViewModel sceneViewModel = ((boundScene != null) ? boundScene.getViewModel().getSceneViewModel() : null);
            cachedSceneObjects = (sceneViewModel != null) ? sceneViewModel.getSceneItems() : null;
            if (cachedSceneObjects == null)     cachedSceneObjects = getViewModel().getSceneItems();
        } else
        {
            cachedSceneObjects = getViewModel().getSceneItems();
        }

        Logger.debug(TAG, "Triggering scene locally");
        // Runs once when the batch completes: it clears the toggle state of every other scene so
        // that only this one keeps its state, then returns the result of broadcasting
        // sceneDevicesUpdated.
        Function0<Boolean> sceneCompletion = () -> {
            for (Scene eachScene : DeviceManager.instance.getScenes())
            {
                if (!(Objects.equals(eachScene.getModuleId(), getModuleId())))
                {
                    SceneViewModel sceneViewModel = eachScene.getViewModel().getSceneViewModel();
                    if (sceneViewModel != null)
                        sceneViewModel.setToggleBindingState(null);
                }
            }
            Intent intent = new Intent("sceneDevicesUpdated");
            return LocalBroadcastHelper.sendLocalBroadcast$default(intent, null, null, 6, null);
        };
        // Shared counter for BatchCompletion, starting at 0 and raised by one for each applier
        // that finishes; with three items, the third completion brings it to 3, which reaches the
        // list size and fires sceneCompletion.
        Ref.IntRef counter = new Ref.IntRef();
        {
            counter.element = 0;
        }
        // BatchCompletion gets the same list the loop below walks, so its size is the target
        // count.
        BatchCompletion pipelineCompletion = new BatchCompletion(counter, cachedSceneObjects, sceneCompletion);

        // Use included devices to form a completion pipeline for the scene
        List<SceneDeviceViewModel> finalCachedSceneObjects = cachedSceneObjects;
        (finalCachedSceneObjects != null ? finalCachedSceneObjects : new ArrayList<SceneDeviceViewModel>()).forEach(eachSceneObject -> {
            // Obtain device object for included device
            Device deviceObj = itemsHelper.findDeviceByName(eachSceneObject.getModuleId());

            // Apply the item state and report to the completion that fires once every device has
            // reported back
            if (deviceObj != null)
            {
                // Device state is changed on the UI thread, and each applier calls
                // pipelineCompletion after setting its device; an item whose module id finds no
                // device posts no applier and adds nothing to the count.
                ThreadHelper.runOnUiThread(new DeviceStateApplier(deviceObj, eachSceneObject, this, pipelineCompletion));
            }
        });

        // Flips the toggle: a toggled scene is set to END and an untoggled one to START, so
        // outside shadow review mode this always stores START.
        setEnabled(!isShadowToggled());
        AnalyticsReporter.report(Metric.SceneExecuted);
    }

    @Override
    public void toggleAsync(Callback<Boolean> callback, boolean isToggled)
    {
        // result starts true and is ANDed with each reported success, while counter counts the
        // reports.
        Ref.BooleanRef result = new Ref.BooleanRef();
        {
            result.element = true;
        }
        Ref.IntRef counter = new Ref.IntRef();
        {
            counter.element = 0;
        }
        Function1<Boolean, Unit> multiToggleCompletion;
        {
            multiToggleCompletion = new Function1<Boolean, Unit>()
            {
                @Override
                public Unit invoke(Boolean success)
                {
                    int count = ++counter.element;
                    result.element = success && result.element;
                    // Two reports are awaited: one from the partner (or the immediate true when
                    // there is none) and one from this scene's own delete; true followed by false
                    // gives false.
                    if (count < 2)    return Unit.INSTANCE;

                    // Locally delete
                    itemsHelper.deleteDevice(companion.findSceneFor(Scene.this));
                    itemsHelper.deleteDevice(Scene.this);

                    // Complete
                    callback.onSuccess(result.element);
                    return Unit.INSTANCE;
                }
            };
        }

        // Toggle bound scene, if exists and is bound
        BooleanResultAdapter adapter = new BooleanResultAdapter(multiToggleCompletion, callback);
        Scene boundScene = companion.findSceneFor(this);
        if (boundScene != null)
            boundScene.toggleAsync(adapter, isToggled);
        else
            multiToggleCompletion.invoke(true);

        // Toggle itself
        applyToggle(isToggled, new Setter()
        {
            @Override
            public boolean apply(BooleanSyncResult f)
            {
                ThreadHelper.runOnUiThread(() -> {
                    // The delete's boolean return serves as the second report and is also
                    // forwarded to f.
                    boolean success = SceneManager.deleteScene(getModuleId(), adapter);
                    multiToggleCompletion.invoke(success);

                    if (f != null)    f.sendBooleanResult(success);
                    return Unit.INSTANCE;
                });
                // With a result holder the setter returns what f reports; without one it returns
                // true at once.
                return (f != null) ? f.getResult() : true;
            }
        });
    }
    // endregion

    // region Setup
    public void setupLocation(Function1<? super Boolean, Unit> callback)
    {
        // Set when any item's MAC is filled in, which decides whether the scene is saved.
        boolean shouldUpdate = false;

        // Fill in missing MAC addresses of scene items from the matching devices
        List<SceneDeviceViewModel> cachedSceneObjects = this.getViewModel().getSceneItems();
        if (cachedSceneObjects == null)   cachedSceneObjects = CollectionsKt.emptyList();
        for (SceneDeviceViewModel eachSceneObject : cachedSceneObjects)
        {
            // match the moduleId between supportDevice and deviceObject
            Device matchingDevice = null;
            // Searches the known devices for the item's module id; the first match supplies the
            // MAC.
            BaseDevice[] deviceList = DeviceManager.instance.getDeviceTypes();
            for (BaseDevice eachDevice : deviceList)
            {
                if (Objects.equals(eachDevice.getModuleId(), eachSceneObject.getModuleId()))
                {
                    matchingDevice = eachDevice;
                    break;
                }
            }
            MacAddress deviceMac;
            String macAddress;
            // No matching device, no controller or a null string all leave the MAC empty.
            if (matchingDevice == null || (deviceMac = matchingDevice.getController()) == null || (macAddress = deviceMac.toString()) == null)
                macAddress = "";

            // An item is filled only when its own MAC is empty and the device's is not, so a
            // stored MAC is never overwritten.
            boolean needsMACAddress = (Objects.equals(eachSceneObject.getMacAddress(), "") &&
                    !(macAddress.equals("")));

            if (needsMACAddress)
            {
                eachSceneObject.setMacAddress(macAddress);
                shouldUpdate = true;
            }
        }

        // Saves only if an item changed; on success the scene view model is rebuilt from the
        // returned model and callback gets true, on error it gets false, and with nothing to save
        // it also gets false.
        if (shouldUpdate)
        {
            syncSceneModel(new Callback<SceneModel>()
            {
                @Override
                public void onSuccess(SceneModel model)
                {
                    // A null model returns here without calling callback.
                    if (model == null)      return;
                    DeviceViewModel viewModel                    = new DeviceViewModel(new SceneViewModel(model));
                    Scene.this.getViewModel().setSceneViewModel(viewModel.getSceneViewModel());
                    if (callback != null)      callback.invoke(true);
                }

                @Override
                public void onError(Throwable throwable)
                {
                    if (callback != null)      callback.invoke(false);
                }
            });
        } else
        {
            if (callback != null)
                callback.invoke(false);
        }
    }

    /**
     * Fills in module ids for unresolved items by MAC and saves the scene when any id was written;
     * callback reports the save result or false.
     */
    public final void resolveModuleIds(Function1<? super Boolean, Unit> callback)
    {
        boolean shouldUpdate = false;

        // While some items are unresolved, fill in module ids from devices with a matching MAC address
        if (!allDevicesReady())
        {
            List<SceneDeviceViewModel> cachedSceneObjects = this.getViewModel().getSceneItems();
            if (cachedSceneObjects == null)   cachedSceneObjects = CollectionsKt.emptyList();
            for (SceneDeviceViewModel eachSceneObject : cachedSceneObjects)
            {
                // match the macAddress between supportDevice and deviceObject
                Device matchingDevice = null;
                BaseDevice[] deviceList = DeviceManager.instance.getDeviceTypes();
                for (BaseDevice eachDevice : deviceList)
                {
                    MacAddress deviceMac = eachDevice.getController();
                    // A device with no MAC address never matches an item.
                    String deviceMacString = (deviceMac != null) ? deviceMac.toString() : null;
                    // A device matches when its MAC string equals the item's stored MAC; the first
                    // match wins.
                    boolean nameMatches = deviceMacString != null && deviceMacString.equals(eachSceneObject.getMacAddress());
                    if (nameMatches)
                    {
                        matchingDevice = eachDevice;
                        break;
                    }
                }
                String moduleId;
                if (matchingDevice == null || (moduleId = matchingDevice.getModuleId()) == null)
                    moduleId = "";

                // Any non-empty id from a matching device is written, even one equal to the item's
                // current id, and that also marks the scene for saving.
                boolean needsModuleId = !(moduleId.equals(""));

                if (needsModuleId)
                {
                    eachSceneObject.setModuleId(moduleId);
                    shouldUpdate = true;
                }
            }
        }

        if (shouldUpdate)
        {
            // Same save-and-replace flow as setupLocation, with the same callback results.
            syncSceneModel(new Callback<SceneModel>()
            {
                @Override
                public void onSuccess(SceneModel model)
                {
                    if (model == null)      return;
                    DeviceViewModel viewModel                    = new DeviceViewModel(new SceneViewModel(model));
                    Scene.this.getViewModel().setSceneViewModel(viewModel.getSceneViewModel());
                    if (callback != null)      callback.invoke(true);
                }

                @Override
                public void onError(Throwable throwable)
                {
                    if (callback != null)      callback.invoke(false);
                }
            });
        } else
        {
            if (callback != null)      callback.invoke(false);
        }
    }
    // endregion

    // region Private API

    // Moves a favorite flag stored under the artik id key over to the module id key
    private void syncFavorite()
    {
        SceneViewModel sceneObj = getViewModel().getSceneViewModel();
        // The artik-id key uses the same resource format as the module-id key; a null result gives
        // an empty key.
        String artikId = AppResources.getString(R.string.amb_fav_pref, (sceneObj != null) ? sceneObj.getArtikId() : null);
        String scenePrefKey = ((artikId != null) ? artikId : "");
        // Nothing to move when both keys are the same.
        if (Objects.equals(scenePrefKey, getFavoriteKey()))     return;
        boolean syncSceneFavorite = AppPreferences.getFlagForKey$default(cacheHelper, scenePrefKey, false, null, null, 12, null);
        // A set flag is copied to the module-id key through setSelected, which also broadcasts and
        // reports it, and is then cleared at the artik-id key so the move happens only once.
        if (syncSceneFavorite)
        {
            setSelected(syncSceneFavorite);
            AppPreferences.setFlagAndBroadcastDefault(cacheHelper, scenePrefKey, false, null, null, null, 28, null);
        }
    }

    public String describe()
    {
        SceneViewModel sceneObj = getViewModel().getSceneViewModel();
        List<SceneDeviceViewModel> sceneItems = (sceneObj != null) ? sceneObj.getSceneItems() : null;
        List<SceneDeviceViewModel> includedItems;
        if (sceneItems != null)
        {
            includedItems = new ArrayList<>();
            for (SceneDeviceViewModel sceneItem : sceneItems)
                if (sceneItem.isIncluded())     includedItems.add(sceneItem);
        } else
        {
            includedItems = CollectionsKt.emptyList();
        }
        // A scene with no included items describes as an empty string, even when it is scheduled.
        if (includedItems.isEmpty())    return "";

        // Each included item becomes one tab-indented line through SupportStringMapper, and a
        // limit of -1 means the list is not truncated; two items give two lines joined by a
        // newline.
        String devices = "\t" + CollectionsKt.joinToString(includedItems, "\n\t", "", "", -1, "...",
                SupportStringMapper.INSTANCE);
        // The schedule block comes first and only for scheduled scenes, followed by the Devices
        // header.
        String details = (isScheduled() ? "Schedule:\n" + getViewModel().getScheduleSupportString() + "\n" : "")
                + "Devices:\n" + devices;
        BindingState state = getBindingState();
        // A null binding state is printed as the word null inside the parentheses.
        return "Scene Name: " + getName() + " (" + ((state != null) ? state.getDescription() : null) + ")\n" + details;
    }

    @Override
    public void updateScene(UserLocation eliotLocation, SceneModel model,  Callback<SceneModel> callback, String updateWhat)
    {
        // The stopwatch is finished on success inside the callback and on failure inside a task
        // posted to the UI thread.
        StopWatch stopwatch = new StopWatch("Update Scene", Metric.NetworkTimer);
        applyToggle(true, new Setter()
        {
            @Override
            public boolean apply(BooleanSyncResult f)
            {
                ThreadHelper.runOnUiThread(() -> {
                    sceneHelper.updateScene(model, new Callback<SceneModel>()
                    {
                        @Override
                        public void onSuccess(SceneModel updatedModel)
                        {
                            // The local name and scene view model come from the request model
                            // rather than from updatedModel; the boolean result is true only when
                            // the returned model is non-null.
                            getViewModel().setName(model.getPayload().getName());
                            getViewModel().setSceneViewModel(new SceneViewModel(model));
                            Logger.debug(companion.getLogTag(), "Scene updated successfully");

                            // Record success
                            stopwatch.finish("Success");

                            // Notify caller of success
                            if (f != null)    f.sendBooleanResult(updatedModel != null);
                            if (callback != null)      callback.onSuccess(updatedModel);
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            // Failure is timed on the UI thread with the user's network status
                            // attached, while f and callback hear of the error right away.
                            ThreadHelper.runOnUiThread(() -> {
                                // Record failure
                                Map map = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                                stopwatch.finish("Failure", Metric.NetworkFailure, map);
                                return Unit.INSTANCE;
                            });
                            if (f != null)    f.sendBooleanResult(false);
                            if (callback != null)      callback.onError(throwable);
                        }
                    });
                    return Unit.INSTANCE;
                });
                return (f != null) ? f.getResult() : true;
            }
        });
    }

    // Runs the setter through the device's setter pipeline (busy count, optional wait)
    private boolean applyToggle(boolean synchronous, Setter setter)
    {
        // Thin wrapper so scene code reaches the inherited applySetter through one private name.
        return applySetter(synchronous, setter);
    }

    private void syncSceneModel(Callback<SceneModel> callback)
    {
        // The location comes from the user config and may be null.
        UserProfile config = DeviceManager.getUserConfig();
        UserLocation eliotLocation = (config != null) ? config.getLocation() : null;
        SceneViewModel sceneObj = getViewModel().getSceneViewModel();
        // With no scene view model or no scene model nothing is sent, and callback is never
        // called.
        if (sceneObj != null)
        {
            SceneModel sceneModel = sceneObj.getSceneModel();
            if (sceneModel != null)
                LocationDevice.Defaults.update$default(this, eliotLocation, sceneModel, callback, null, 8, null);
        }
    }
    // endregion
}
