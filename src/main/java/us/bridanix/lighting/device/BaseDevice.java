/*
 * Implements the device behavior shared by concrete devices on top of Device. Favorite status is
 * kept as a preference flag under a key built from the module id, and any flag left under the
 * model-based key is moved to that key whenever the status is read. Incoming state changes are
 * merged into the view model's endpoint and extra attributes. A single listener, built in the
 * constructor and returned by getCallback, reacts to local and eliot control events. Favorite
 * edits, merged state changes and most listener paths end by calling notifyListeners so observers
 * refresh.
 */
package us.bridanix.lighting.device;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

import org.iotivity.base.ErrorCode;

import us.bridanix.ambient.R;
import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.model.StateChangeModule;
import us.bridanix.lighting.util.AnalyticsReporter;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.FirmwareVersions;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.LogUtilsKt;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.AttributeDevice;
import us.bridanix.lighting.view.Controllable;
import us.bridanix.lighting.view.DeviceOperationListener;

/**
 * Base class for devices: handles favorites, state changes and the
 * local/eliot control callbacks.
 */
public abstract class BaseDevice extends Device implements us.bridanix.lighting.view.BaseDevice {

    public static final Companion Companion = new Companion(null);
    private static final String TAG;

    /**
     * Holds the favorite flags read and written by isSelected, setSelected and syncFavorite.
     */
    private final AppPreferences cache;
    private final LocalBroadcastHelper broadcast;
    /**
     * Used by the eliot callback to reset state on a background thread when the faulted state or
     * level has moved.
     */
    private final DeviceManager items;
    private DeviceOperationListener listener;

    static {
        TAG = BaseDevice.class.getSimpleName();
    }

    public BaseDevice(DeviceViewModel deviceData, AppPreferences cacheHelper, LocalBroadcastHelper broadcastHelper,
            DeviceManager itemsHelper, EliotDeviceHelper eliotDeviceHelper, PlantHolder webSocketHelper,
            ServiceCatalogImpl serviceCatalogImpl, SyncAlert.Companion syncAlert) {
        super(deviceData, eliotDeviceHelper, webSocketHelper, serviceCatalogImpl, syncAlert, itemsHelper);
        cache = cacheHelper;
        broadcast = broadcastHelper;
        items = itemsHelper;

        // Created once per device, so getCallback always hands out this same instance. onStart
        // handles a local change, onResult handles a failed local control, and onComplete handles
        // an eliot change.
        listener = new DeviceOperationListener() {

            /**
             * Called on a local change.
             */
            @Override
            public void onStart() {
                Logger.debug(TAG, "localChange() " + LogUtilsKt.mask(BaseDevice.this.getName()));

                // Without local config the change is only logged, and listeners are not notified.
                if (!BaseDevice.this.hasConfig()) {
                    Logger.error(TAG, "Error - called localChange() on a Device that has no local resource");
                    return;
                }

                BaseDevice.this.notifyListeners();
            }

            @Override
            public void onResult(Map<OcfKey, ?> changeSet, BooleanSyncResult status, ErrorCode errorCode) {
                Logger.debug(TAG, "Failure during local control. Removing local resource.");
                // The refresh runs before the null check, so a failure with no change set still
                // refreshes but notifies no one.
                BaseDevice.this.refresh();

                if (changeSet != null) {
                    // The mask 4 makes the callback parameter take its Kotlin default while the
                    // change set and status are applied to the constructor's deviceData.
                    AttributeDevice.DefaultImpls.setAttributesWithCallback$default(deviceData, changeSet, status, null, 4, null);
                    BaseDevice.this.notifyListeners();
                }
            }

            /**
             * Called on an eliot change.
             */
            @Override
            public void onComplete() {
                Logger.debug(TAG, "eliotChange() " + LogUtilsKt.mask(BaseDevice.this.getName()));

                if (!BaseDevice.this.isActive()) {
                    Logger.error(TAG, "Error - called eliotChange() on a Device that has no eliot resource");
                    return;
                }

                boolean faultedChanged = deviceData.hasStateChanged();

                boolean levelChanged;
                // Level is compared only for devices with local config that are Controllable. For
                // example, getLevel() of 40 against a LEVEL attribute of 60 marks a change, while
                // two nulls compare as equal.
                if (BaseDevice.this.hasConfig() && BaseDevice.this instanceof Controllable) {
                    levelChanged = !Intrinsics.areEqual(((Controllable) BaseDevice.this).getLevel(),
                            (Integer) deviceData.getAttribute(OcfKey.LEVEL));
                } else {
                    levelChanged = false;
                }

                if (faultedChanged || levelChanged) {
                    // resetState runs off the calling thread; the lambda returns Unit.INSTANCE
                    // because it implements a Kotlin function type.
                    ThreadHelper.runOnBackgroundThread(() -> {
                        items.resetState();
                        return Unit.INSTANCE;
                    });
                }

                BaseDevice.this.notifyListeners();
            }
        };
    }

    /**
     * @return Preference key to store status of 'favorite' for this device.
     */
    private final String getFavoriteKey() {
        // An inactive device gets the empty key, so all inactive devices read and write the same
        // flag.
        if (isActive()) {
            String key = AppResources.getString(R.string.amb_fav_pref, getDeviceData().getModuleId());
            return key != null ? key : "";
        }
        return "";
    }

    /**
     * Moves a favorite stored under the model based key to this device's key.
     */
    private final void syncFavorite() {
        // Migrates a favorite once. If the model-based flag is true, it is copied to this device's
        // key through setSelected, which also reports analytics and notifies listeners, and the
        // old flag is then cleared to false. If the flag is false, nothing changes.
        LightEndpoint endpoint = getDeviceData().getDeviceModel();
        String model = endpoint != null ? endpoint.getModel() : null;
        String favoriteKey = AppResources.getString(R.string.amb_fav_pref, model);
        if (favoriteKey == null) {
            favoriteKey = "";
        }
        // Reads with a default of false; the mask 12 leaves the two trailing optional arguments at
        // their defaults.
        boolean favoriteValue = AppPreferences.getFlagForKey$default(cache, favoriteKey, false, null, null, 12, null);

        if (favoriteValue) {
            setSelected(favoriteValue);
            AppPreferences.setFlagAndBroadcastDefault(cache, favoriteKey, false, null, null, null, 28, null);
        }
    }

    @Override
    public String getModuleId() {
        return getViewModel().getModuleId();
    }

    /**
     * Check if this {@link BaseDevice} is a favorite.
     *
     * @return True if it is marked as a favorite, false otherwise.
     */
    @Override
    public boolean isSelected() {
        // The sync runs first, so a read can write preferences and send notifications before the
        // flag is returned.
        syncFavorite();
        return AppPreferences.getFlagForKey$default(cache, getFavoriteKey(), false, null, null, 12, null);
    }

    @Override
    public void setSelected(boolean checked) {
        // The favorites broadcast goes out only when the value actually differs. The write, the
        // analytics event and the notification below happen even when it does not.
        if (checked != AppPreferences.getFlagForKey$default(cache, getFavoriteKey(), false, null, null, 12, null)) {
            LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("favoritesDevicesUpdated"), null, null, 6, null);
        }
        AppPreferences.setFlagAndBroadcastDefault(cache, getFavoriteKey(), checked, null, null, null, 28, null);
        AnalyticsReporter.report(checked ? Metric.DeviceFavorited : Metric.DeviceUnfavorited);
        notifyListeners();
    }

    protected final <K> K getProperty(OcfKey key) {
        // && binds tighter than ||, so this reads as hasConfig() || (isV2OrNewerOrNull(...) &&
        // isActive()). In every other case the result is null, and the cast to K is unchecked.
        if (hasConfig() || FirmwareVersions.isV2OrNewerOrNull(getDeviceId()) && isActive()) {
            return getDeviceData().getAttribute(key);
        }
        return null;
    }

    public void onStateChange(StateChangeModule stateChange) {
        // fromState can return null; in that case the power check is skipped, and the faulted
        // check below treats the device as not faulted.
        PowerState powerState = PowerState.Companion.fromState(stateChange.getState());
        Integer level = stateChange.getLevel();
        boolean changed = false;

        // Check power state
        if (powerState != null && powerState.isOn() != getDeviceData().isPowerOn()) {
            Logger.debug(TAG, "State Change.  Previous state = " + (getDeviceData().isPowerOn() ? "on" : "off")
                    + ", Current state = " + powerState);

            LightEndpoint endpoint = getDeviceData().getDeviceModel();
            if (endpoint != null) {
                endpoint.setOn(powerState.isOn());
            }
            changed = true;
        }

        // Check level
        Map<String, Object> extraAttributes = getDeviceData().getExtraAttributes();
        // The previous level is the "level" entry of the extra attributes, or null when there are
        // none.
        Object lastLevel = extraAttributes != null ? extraAttributes.get("level") : null;
        if (level != null && !Intrinsics.areEqual(level, lastLevel)) {
            Logger.debug(TAG, "Level change.  Previous level = " + lastLevel + ", Current level = " + level);

            // When there are no extra attributes, a fresh map is created and stored through
            // setAttributes. For example, a level of 75 replacing 50 stores 75.
            Map<String, Object> attrs = getDeviceData().getExtraAttributes();
            if (attrs == null) {
                attrs = new HashMap<>();
            }
            attrs.put("level", level);
            getDeviceData().setAttributes(attrs);

            // A positive level turns the endpoint on, but a level of 0 is stored without turning
            // it off.
            if (level.intValue() > 0) {
                LightEndpoint endpoint = getDeviceData().getDeviceModel();
                if (endpoint != null) {
                    endpoint.setOn(true);
                }
            }
            changed = true;
        }

        // Check faulted state
        boolean faulted = powerState == PowerState.FAULTED;
        LightEndpoint endpoint = getDeviceData().getDeviceModel();
        Boolean lastFaulted = endpoint != null ? endpoint.isFaulted() : null;
        // With no device model, lastFaulted is null and never equals the boolean. Every call then
        // counts as a faulted change and sends the list broadcast.
        if (!Intrinsics.areEqual(faulted, lastFaulted)) {
            Logger.debug(TAG, "Faulted state change.  Previous faulted state = " + lastFaulted
                    + ", Current faulted state = " + faulted);

            LightEndpoint current = getDeviceData().getDeviceModel();
            if (current != null) {
                current.setFaulted(faulted);
            }

            // Broadcast update for faulted state change
            LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("ocfDeviceListUpdated"), null, null, 6, null);
            changed = true;
        }

        // Whichever of the three checks fired, listeners are notified only once.
        if (changed) {
            notifyListeners();
        }
    }

    /**
     * Forwards the sequence number to getValues. When getValues runs its callback, action receives
     * the view model rather than the endpoint passed in. A null action is allowed and simply
     * skipped.
     */
    public final void updateDeviceData(Integer sequenceNumber, Function1<? super DeviceViewModel, Unit> action) {
        getDeviceData().getValues(sequenceNumber, (LightEndpoint it) -> {
            if (action != null) {
                action.invoke(getDeviceData());
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public DeviceOperationListener getCallback() {
        return listener;
    }

    /**
     * The device's view model.
     */
    protected final DeviceViewModel getDeviceData() {
        return getViewModel();
    }

    /**
     * The IP address of the local resource, or "" without one.
     */
    @Override
    public String getDisplayValue() {
        LocalResourceItem item = getDeviceData().getDeviceState();
        return item != null ? item.getIpAddress() : "";
    }

    @Override
    public String getFirmwareVersion() {
        // Returns getDeviceId(), the same value getProperty passes to FirmwareVersions.
        return getDeviceId();
    }

    @Override
    public String getHardwareVersion() {
        return getDeviceData().getVersion();
    }

    /**
     * Has no members. The marker constructor exists so the static Companion field can be built
     * with a null argument.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
