/*
 * Controls a dimmer through its DeviceViewModel. Power toggles, level changes and combined
 * power-and-level writes are wrapped in a Device.Setter and run through the base class's
 * applySetter. Trim levels and reverse phase are read and written directly on the local resource
 * item. The blocking entry points setPower and setPowerAndLevel pass wait as true and return the
 * write outcome, while setEnabled, setLevel and setPowerAndLevelAsync run the same private methods
 * on a background thread with wait false. Each write is timed with a StopWatch under a local or
 * cloud metric chosen by isOcf, and the last requested level is cached for getCachedLevel.
 */
package us.bridanix.lighting.device;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.util.AnalyticsReporter;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.FirmwareVersions;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.OnboardingController;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.AttributeDevice;
import us.bridanix.lighting.view.Controllable;
import us.bridanix.lighting.view.ControlledDevice;

public class Dimmer extends BaseDevice implements Controllable, ControlledDevice {

    private static final String TAG;
    /**
     * The same view model handed to the base constructor, kept here for getViewModel.
     */
    private final DeviceViewModel viewModel3;
    /**
     * Last requested level, updated before the write is attempted, so it holds the request even
     * when the write fails.
     */
    private Integer level = 0;

    /**
     * Static bridges used by the background-thread actions below to reach the private setters.
     */
    public static final boolean applyToggle(Dimmer dimmer, boolean power, boolean wait) {
        return dimmer.toggle(power, wait);
    }

    public static final boolean applyLevel(Dimmer dimmer, Integer level, boolean wait) {
        return dimmer.setLevel(level, wait);
    }

    public static final boolean applyLevelAndToggle(Dimmer dimmer, boolean power, Integer level, boolean wait) {
        return dimmer.updatePowerAndLevel(power, level, wait);
    }

    private final boolean setLevel(final Integer level, final boolean wait) {
        // The metric is chosen once, before the write, from whether a local resource exists at
        // that moment.
        final Metric metric = this.isOcf() ? Metric.OCFDimmerLevelAdjusted : Metric.CloudDimmerLevelAdjusted;
        final StopWatch stopWatch = new StopWatch(null, metric);
        this.level = level;
        return this.executeSetter(wait, (Device.Setter)(new Device.Setter() {
            @Override
            public boolean apply(BooleanSyncResult it) {
                // The level goes through the view model, whose delegate is the local item when
                // present, else the endpoint; unlike toggle, no isActive check is made.
                Dimmer.this.getViewModel().setOcfValue(OcfKey.LEVEL, level, it, (Function2)(new Function2() {
                    @Override
                    public Object invoke(Object powerState, Object newLevel) {
                        this.onValueChanged((PowerState)powerState, (Integer)newLevel);
                        return Unit.INSTANCE;
                    }

                    public final void onValueChanged(PowerState powerState, Integer level) {
                        // The reply is pushed back into the endpoint only under local control.
                        if (Dimmer.this.isOcf()) {
                            Dimmer.this.getViewModel().notifyValue(powerState, level, Dimmer.this);
                        }

                    }
                }));
                // A null sync result counts as success without waiting; otherwise the result is
                // awaited with the timeout value 5000.
                final boolean success = it != null ? it.awaitSuccessWithTimeout(5000) : true;
                // The tracked property records the requested level, e.g. level 40 gives the pair
                // "Level Set" with "40".
                stopWatch.stop(metric, MapsKt.mapOf(TuplesKt.to("Level Set", String.valueOf(level))));
                return success;
            }
        }));
    }

    private final boolean toggle(final boolean power, final boolean wait) {
        final Metric metric = this.isOcf() ? Metric.OCFDimmerToggled : Metric.CloudDimmerToggled;
        final StopWatch stopWatch = new StopWatch(null, metric);
        return this.executeSetter(wait, (Device.Setter)(new Device.Setter() {
            @Override
            public boolean apply(BooleanSyncResult it) {
                // Power is written only when the view model has a backing object or a pending
                // item; otherwise false is sent on the sync result before it is awaited.
                if (Dimmer.this.getViewModel().isActive()) {
                    // Mask 8 leaves the listener argument at its default, so no callback is
                    // passed, unlike setLevel, which forwards the reply to notifyValue.
                    AttributeDevice.DefaultImpls.setFlag$default(Dimmer.this.getViewModel(), OcfKey.POWER, power, it, null, 8, null);
                } else if (it != null) {
                    it.sendBooleanResult(Boolean.FALSE);
                }

                final boolean success = it != null ? it.awaitSuccessWithTimeout(5000) : true;
                // Onboarding is told the outcome of every toggle, including the inactive case.
                if (success) {
                    OnboardingController.reportToggleDeviceSuccess();
                } else {
                    OnboardingController.reportToggleDeviceFailure();
                }

                stopWatch.stop(metric, MapsKt.mapOf(TuplesKt.to("Dimmer Toggled", power ? "On" : "Off")));
                return success;
            }
        }));
    }

    private final boolean updatePowerAndLevel(final boolean power, final Integer level, final boolean wait) {
        final StopWatch stopWatch = new StopWatch();
        // Compared against the current power before the write, e.g. asking for on while already on
        // gives false, so no toggle is reported or timed.
        final boolean powerChanged = power != this.isEnabled();
        this.level = level;
        return this.executeSetter(wait, (Device.Setter)(new Device.Setter() {
            @Override
            public boolean apply(BooleanSyncResult it) {
                if (Dimmer.this.getViewModel().isActive()) {
                    // Both values go in one write; mask 4 leaves the listener at its default.
                    Map attributes = new HashMap<>(2);
                    attributes.put(OcfKey.POWER, power);
                    attributes.put(OcfKey.LEVEL, level);
                    AttributeDevice.DefaultImpls.setAttributesWithCallback$default(Dimmer.this.getViewModel(), attributes, it, null, 4, null);
                } else if (it != null) {
                    it.sendBooleanResult(Boolean.FALSE);
                }

                final boolean success = it != null ? it.awaitSuccessWithTimeout(5000) : true;

                // Runs whenever power differed; the onboarding report follows the write outcome.
                if (powerChanged) {
                    if (success) {
                        OnboardingController.reportToggleDeviceSuccess();
                    } else {
                        OnboardingController.reportToggleDeviceFailure();
                    }
                    // One StopWatch serves both metrics, so when power changes and a level is
                    // given it is stopped twice, once per metric.
                    stopWatch.stop(Dimmer.this.isOcf() ? Metric.OCFDimmerToggled : Metric.CloudDimmerToggled,
                            MapsKt.mapOf(TuplesKt.to("Dimmer Toggled", power ? "On" : "Off")));
                }

                // A non-null level is always reported as a level adjustment, even if it matches
                // the current level.
                if (level != null) {
                    stopWatch.stop(Dimmer.this.isOcf() ? Metric.OCFDimmerLevelAdjusted : Metric.CloudDimmerLevelAdjusted,
                            MapsKt.mapOf(TuplesKt.to("Level Set", String.valueOf(level))));
                }

                return success;
            }
        }));
    }

    @Override
    public boolean isReversePhase() {
        // The attribute may arrive as an Integer or a Boolean: any non-zero Integer such as 1
        // reads as true and 0 as false, while null or any other type is logged as an error and
        // reads as false.
        final LocalResourceItem deviceItem = this.getDeviceItem();
        final Object value = deviceItem != null ? deviceItem.getAttribute(OcfKey.REVERSE_PHASE) : null;
        final String message;
        if (value != null) {
            if (value instanceof Integer) {
                return (Integer)value != 0;
            }
            if (value instanceof Boolean) {
                return (Boolean)value;
            }
            message = "Reverse phase is invalid type";
        } else {
            message = "Reverse phase is null";
        }
        Logger.error(TAG, message);
        return false;
    }

    @Override
    public void setReversePhase(boolean value) {
        final LocalResourceItem deviceItem = this.getDeviceItem();
        if (deviceItem != null) {
            // Mask 12 leaves sync result and listener at their defaults, so nothing is awaited
            // here; the phase change is reported to analytics even when there is no local item.
            AttributeDevice.DefaultImpls.setFlag$default(deviceItem, OcfKey.REVERSE_PHASE, value, null, null, 12, null);
        }

        AnalyticsReporter.report(Metric.DimmerPhaseChanged);
    }

    @Override
    public int getMinTrimLevel() {
        // Trim levels exist only under local control; cloud devices and missing values read as 0.
        int trimLevel = 0;
        if (this.isOcf()) {
            final LocalResourceItem deviceItem = this.getDeviceItem();
            final Integer value = deviceItem != null ? (Integer)deviceItem.getAttribute(OcfKey.TRIM_LOW) : null;
            if (value != null) {
                trimLevel = value;
            }
        }

        return trimLevel;
    }

    @Override
    public void setMinTrimLevel(int level) {
        if (this.isOcf()) {
            final LocalResourceItem deviceItem = this.getDeviceItem();
            if (deviceItem != null) {
                // Written without waiting, using mask 12; the analytics report runs only under
                // local control but whether or not a local item exists.
                AttributeDevice.DefaultImpls.setOcfValue$default(deviceItem, OcfKey.TRIM_LOW, level, null, null, 12, null);
            }

            AnalyticsReporter.reportWithProperties(Metric.MinTrimLevelAdjusted, MapsKt.mapOf(TuplesKt.to("TrimLevelMin", String.valueOf(level))));
        }

    }

    @Override
    public int getMaxTrimLevel() {
        int trimLevel = 0;
        if (this.isOcf()) {
            final LocalResourceItem deviceItem = this.getDeviceItem();
            final Integer value = deviceItem != null ? (Integer)deviceItem.getAttribute(OcfKey.TRIM_HIGH) : null;
            if (value != null) {
                trimLevel = value;
            }
        }

        return trimLevel;
    }

    @Override
    public void setMaxTrimLevel(int level) {
        if (this.isOcf()) {
            final LocalResourceItem deviceItem = this.getDeviceItem();
            if (deviceItem != null) {
                // Same pattern as setMinTrimLevel, for the upper trim.
                AttributeDevice.DefaultImpls.setOcfValue$default(deviceItem, OcfKey.TRIM_HIGH, level, null, null, 12, null);
            }

            AnalyticsReporter.reportWithProperties(Metric.MaxTrimLevelAdjusted, MapsKt.mapOf(TuplesKt.to("TrimLevelMax", String.valueOf(level))));
        }

    }

    @Override
    public Integer getCachedLevel() {
        // Returns the last requested level, which may differ from the value getLevel reads from
        // the device properties.
        return this.level;
    }

    @Override
    public void setLevel(final Integer level) {
        // Runs off the caller's thread with wait false, and the write outcome is discarded.
        ThreadHelper.runOnBackgroundThread((Function0)(new Function0() {
            @Override
            public Object invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }

            public final void runAction() {
                Dimmer.applyLevel(Dimmer.this, level, false);
            }
        }));
    }

    @Override
    public boolean setPowerAndLevel(boolean power, Integer level) {
        // Runs on the caller's thread with wait true and returns the write outcome.
        return this.updatePowerAndLevel(power, level, true);
    }

    @Override
    public void setPowerAndLevelAsync(final boolean power, final int level) {
        ThreadHelper.runOnBackgroundThread(new Function0() {
            @Override
            public Object invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }

            public final void runAction() {
                Dimmer.applyLevelAndToggle(Dimmer.this, power, level, false);
            }
        });
    }

    @Override
    public void setEnabled(final boolean power) {
        ThreadHelper.runOnBackgroundThread((Function0)(new Function0() {
            @Override
            public Object invoke() {
                this.runAction();
                return Unit.INSTANCE;
            }

            public final void runAction() {
                Dimmer.applyToggle(Dimmer.this, power, false);
            }
        }));
    }

    @Override
    public boolean setPower(boolean power) {
        return this.toggle(power, true);
    }

    @Override
    public boolean isEnabled() {
        // Power state comes from the view model's attribute source and is false when it has none.
        return this.getViewModel().isPowerOn();
    }

    @Override
    public DeviceViewModel getViewModel() {
        return this.viewModel3;
    }

    @Override
    public boolean isValid() {
        // Validity depends only on whether firmware for the device id is outdated.
        return !FirmwareVersions.isOutdated(this.getDeviceId());
    }

    @Override
    public Integer getLevel() {
        // The level may arrive as an Integer or a Double; a Double is truncated, e.g. 42.7 becomes
        // 42, and null or any other type gives 0.
        final Object value = this.getProperty(OcfKey.LEVEL);
        Integer result = 0;
        if (value != null) {
            final Integer intValue = value instanceof Integer ? (Integer)value : null;
            if (intValue != null) {
                result = intValue;
            } else {
                final Double doubleValue = value instanceof Double ? (Double)value : null;
                if (doubleValue != null) {
                    result = (int)doubleValue.doubleValue();
                }
            }
        }

        return result;
    }

    public Dimmer(DeviceViewModel viewModel, AppPreferences cacheHelper, LocalBroadcastHelper broadcastHelper, EliotDeviceHelper eliotDeviceHelper, PlantHolder webSocketHelper, ServiceCatalogImpl serviceCatalogImpl, DeviceManager itemsHelper,
                  SyncAlert.Companion syncAlert) {
        super(viewModel, cacheHelper, broadcastHelper, itemsHelper, eliotDeviceHelper, webSocketHelper, serviceCatalogImpl, syncAlert);
        this.viewModel3 = viewModel;
    }

    public Dimmer(DeviceViewModel viewModel, AppPreferences cacheHelper, LocalBroadcastHelper broadcastHelper, EliotDeviceHelper eliotDeviceHelper, PlantHolder webSocketHelper, ServiceCatalogImpl serviceCatalogImpl, DeviceManager itemsHelper, SyncAlert.Companion syncAlert, int mask, DefaultConstructorMarker marker) {
        // Kotlin default-argument mask: each set bit from 2 to 128 replaces the matching argument
        // with its shared instance, e.g. mask 6 substitutes the preferences and broadcast helper.
        // The view model has no default.
        this(viewModel,
                (mask & 2) != 0 ? AppPreferences.instance : cacheHelper,
                (mask & 4) != 0 ? LocalBroadcastHelper.INSTANCE : broadcastHelper,
                (mask & 8) != 0 ? EliotDeviceHelper.INSTANCE : eliotDeviceHelper,
                (mask & 16) != 0 ? PlantHolder.INSTANCE : webSocketHelper,
                (mask & 32) != 0 ? ServiceCatalogImpl.instance : serviceCatalogImpl,
                (mask & 64) != 0 ? DeviceManager.instance : itemsHelper,
                (mask & 128) != 0 ? SyncAlert.Companion : syncAlert);
    }

    static {
        TAG = Dimmer.class.getSimpleName();
    }

    /**
     * Local (OCF) control, i.e. the device has a local resource; otherwise it goes through the
     * cloud.
     */
    private boolean isOcf() {
        return this.hasConfig();
    }

    private LocalResourceItem getDeviceItem() {
        // The local resource item lives on the view model, so setDevice and clearDevice there
        // change what the trim and phase calls reach.
        return this.getViewModel().getDeviceState();
    }

    private boolean executeSetter(boolean wait, Device.Setter setter) {
        // Forwards unchanged to the base class's applySetter.
        return this.applySetter(wait, setter);
    }
}
