package us.bridanix.lighting.util;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import us.bridanix.lighting.Application;
import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.device.BaseDevice;

/**
 * Simplifies analytics reporting.
 * It's effortless to use and provides no effort when toggling on and off the analytics.
 */
public final class AnalyticsReporter {
    
    /**
     * Holds only static entry points plus reportDeviceCounts, which is an instance method and is
     * reached through INSTANCE.
     */
    @org.jetbrains.annotations.NotNull()
    public static final us.bridanix.lighting.util.AnalyticsReporter INSTANCE = new AnalyticsReporter();
    
    /**
     * Simply emits an event to app center.
     * @param metric The specific metric to report.
     *
     */
    public static final void report(@org.jetbrains.annotations.NotNull()
    us.bridanix.lighting.util.Metric metric) {
        // Every entry point in this class returns before touching App Center while
        // FeatureAvailability reports available. In that state nothing is initialized and no event
        // is sent.
        if (FeatureAvailability.instance.isAvailable()) {
            return;
        }
        Analytics.trackEvent(metric.name());
    }
    
    /**
     * Simply emits an error event to app center.
     * @param metric The specific metric to report on which error occurred.  The second argument has the exception to send.
     *
     */
    public static final void reportWithException(@org.jetbrains.annotations.NotNull()
    us.bridanix.lighting.util.Metric metric, @org.jetbrains.annotations.Nullable()
    java.lang.Exception e) {
        if (FeatureAvailability.instance.isAvailable()) {
            return;
        }
        String name = metric.name();
        String message;
        // A null exception and an exception without a message both fall back to the same
        // placeholder text. The event is therefore always sent with exactly one property.
        if (e == null || (message = e.getMessage()) == null) {
            message = "No Exception Message";
        }
        // The property key includes the trailing colon, so dashboards filter on "EXCEPTION:" and
        // not on "EXCEPTION".
        Analytics.trackEvent(name, Collections.singletonMap("EXCEPTION:", message));
    }
    
    /**
     * Emits an event to app center with multiple properties attached to event.
     * @param metric The specific metric to report.
     * @param properties The properties to provide details to the event being reported.
     *
     */
    public static final void reportWithProperties(@org.jetbrains.annotations.NotNull()
    us.bridanix.lighting.util.Metric metric, @org.jetbrains.annotations.NotNull()
    java.util.Map<java.lang.String, java.lang.String> properties) {
        if (FeatureAvailability.instance.isAvailable()) {
            return;
        }
        Analytics.trackEvent(metric.name(), properties);
    }
    
    /**
     * Emits an event to app center with multiple properties attached to event, and a second event named after the
     * metric with a "ToSeconds" suffix.
     * @param metric The specific metric to report.
     * @param properties The properties to provide details to the event being reported.
     * @param propertiesToSeconds The properties attached to the "ToSeconds" event.
     *
     */
    public static final void reportWithSecondsProperties(@org.jetbrains.annotations.NotNull()
    us.bridanix.lighting.util.Metric metric, @org.jetbrains.annotations.NotNull()
    java.util.Map<java.lang.String, java.lang.String> properties, @org.jetbrains.annotations.NotNull()
    java.util.Map<java.lang.String, java.lang.String> propertiesToSeconds) {
        if (FeatureAvailability.instance.isAvailable()) {
            return;
        }
        Analytics.trackEvent(metric.name(), properties);
        // This sends two separate events, not one. For example, AppLaunchTime produces
        // "AppLaunchTime" with properties and then "AppLaunchTimeToSeconds" with
        // propertiesToSeconds.
        Analytics.trackEvent(metric.name() + "ToSeconds", propertiesToSeconds);
    }
    
    /**
     * Initializer that should be called before any use of this class.
     */
    public static final void initialize() {
        if (FeatureAvailability.instance.isAvailable()) {
            return;
        }
        // App Center is started with both Analytics and Crashes against the application instance.
        // Tracking calls made before this start are not delivered, so this must run first.
        AppCenter.start(Application.Companion.getInstance(), "<APP_CENTER_APP_SECRET>", Analytics.class, Crashes.class);
        // 2: always send crash reports without asking the user
        Crashes.notifyUserConfirmation(2);
    }
    
    /**
     * Reports the current item counts as one ModulesUpdated event. The map is a LinkedHashMap so
     * the properties keep the insertion order below.
     */
    public final void reportDeviceCounts(@org.jetbrains.annotations.NotNull()
    us.bridanix.lighting.presenter.ItemsList items) {
        Map<String, String> map = new LinkedHashMap<>();

        Collection<BaseDevice> onlineDevices = new ArrayList<>();
        for (BaseDevice device : items.getDeviceItems()) {
            if (device.isOnline()) {
                onlineDevices.add(device);
            }
        }
        // Online and offline counts partition getDevices(). For example, 5 devices with 3 online
        // give "Online Devices Count" 3 and "Offline Devices Count" 2.
        map.put("Online Devices Count", String.valueOf(onlineDevices.size()));

        Collection<BaseDevice> offlineDevices = new ArrayList<>();
        for (BaseDevice device : items.getDeviceItems()) {
            if (!device.isOnline()) {
                offlineDevices.add(device);
            }
        }
        map.put("Offline Devices Count", String.valueOf(offlineDevices.size()));

        Collection<BaseDevice> localDevices = new ArrayList<>();
        for (BaseDevice device : items.getDeviceItems()) {
            if (device.hasConfig()) {
                localDevices.add(device);
            }
        }
        // Local and non-local counts also partition getDevices() independently of online state, so
        // each pair sums to the device total.
        map.put("Local Devices Count", String.valueOf(localDevices.size()));

        Collection<BaseDevice> nonLocalDevices = new ArrayList<>();
        for (BaseDevice device : items.getDeviceItems()) {
            if (!device.hasConfig()) {
                nonLocalDevices.add(device);
            }
        }
        map.put("Non Local Devices Count", String.valueOf(nonLocalDevices.size()));

        // These totals are plain array lengths, so they include online and offline items alike.
        map.put("Switches Count", String.valueOf(items.getSwitchItems().length));
        map.put("Dimmers Count", String.valueOf(items.getDimmerItems().length));
        map.put("Groups Count", String.valueOf(items.getGroupItems().length));

        // Switches and dimmers are counted from their own arrays, not filtered out of
        // getDevices().
        Collection<BaseDevice> onlineSwitches = new ArrayList<>();
        for (BaseDevice device : items.getSwitchItems()) {
            if (device.isOnline()) {
                onlineSwitches.add(device);
            }
        }
        map.put("Online Switches Count", String.valueOf(onlineSwitches.size()));

        Collection<BaseDevice> onlineDimmers = new ArrayList<>();
        for (BaseDevice device : items.getDimmerItems()) {
            if (device.isOnline()) {
                onlineDimmers.add(device);
            }
        }
        map.put("Online Dimmers Count", String.valueOf(onlineDimmers.size()));

        Collection<BaseDevice> offlineSwitches = new ArrayList<>();
        for (BaseDevice device : items.getSwitchItems()) {
            if (!device.isOnline()) {
                offlineSwitches.add(device);
            }
        }
        map.put("Offline Switches Count", String.valueOf(offlineSwitches.size()));

        Collection<BaseDevice> offlineDimmers = new ArrayList<>();
        for (BaseDevice device : items.getDimmerItems()) {
            if (!device.isOnline()) {
                offlineDimmers.add(device);
            }
        }
        map.put("Offline Dimmers Count", String.valueOf(offlineDimmers.size()));

        Collection<BaseDevice> localSwitches = new ArrayList<>();
        for (BaseDevice device : items.getSwitchItems()) {
            if (device.hasConfig()) {
                localSwitches.add(device);
            }
        }
        map.put("Local Switches Count", String.valueOf(localSwitches.size()));

        Collection<BaseDevice> localDimmers = new ArrayList<>();
        for (BaseDevice device : items.getDimmerItems()) {
            if (device.hasConfig()) {
                localDimmers.add(device);
            }
        }
        map.put("Local Dimmers Count", String.valueOf(localDimmers.size()));

        Collection<BaseDevice> nonLocalSwitches = new ArrayList<>();
        for (BaseDevice device : items.getSwitchItems()) {
            if (!device.hasConfig()) {
                nonLocalSwitches.add(device);
            }
        }
        map.put("Non Local Switches Count", String.valueOf(nonLocalSwitches.size()));

        Collection<BaseDevice> nonLocalDimmers = new ArrayList<>();
        for (BaseDevice device : items.getDimmerItems()) {
            if (!device.hasConfig()) {
                nonLocalDimmers.add(device);
            }
        }
        map.put("Non LocalDimmers Count", String.valueOf(nonLocalDimmers.size()));

        // Goes through reportWithProperties, so it is subject to the same early return when
        // FeatureAvailability reports available.
        reportWithProperties(Metric.ModulesUpdated, map);
    }
    
    private AnalyticsReporter() {
        super();
    }
}
