/*
 * Ties the Android process to an IoTivity client-server stack and tracks which activity is on
 * screen. It registers itself for its own activity lifecycle callbacks in onCreate, then
 * configures OcPlatform and the cipher suite. A count of started activities, plus the
 * configuration-change flag of the last stopped activity, tells real foreground and background
 * moves apart from rotations. Background threads call awaitActivity to wait for a visible
 * activity. They share pendingActivity with setCurrentActivity under this object's monitor. The
 * static instance is set in the constructor, and Companion reads it.
 */
package us.bridanix.lighting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.iotivity.base.ModeType;
import org.iotivity.base.OcConnectivityType;
import org.iotivity.base.OcPlatform;
import org.iotivity.base.PlatformConfig;
import org.iotivity.base.QualityOfService;
import org.iotivity.base.ServiceType;
import org.iotivity.ca.CaInterface;
import org.iotivity.ca.OicCipher;

import us.bridanix.lighting.presenter.ItemsList;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.OCFHelper;
import us.bridanix.lighting.util.ParseCacheHelper;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.PreferenceUtils;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.SyncResult;

public final class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {
    private static final String TAG;

    /**
     * Repository list taken from DeviceManager at construction. It is emptied by
     * notifyDeviceListUpdated and walked when the app returns to the foreground.
     */
    private final ItemsList items;
    /**
     * Number of activities started but not yet stopped. Going from 0 to 1 marks entering the
     * foreground, and going back to 0 marks leaving it.
     */
    private int activityCount;
    /**
     * Copied from the last stopped activity and changed only on the next stop. While it is true,
     * the 0 and 1 transitions of activityCount are ignored, so a rotation logs neither background
     * nor foreground.
     */
    private boolean changingConfigurations;
    private Activity currentActivity;
    /**
     * Shared waiter for awaitActivity callers, guarded by this object's monitor;
     * setCurrentActivity completes it and then clears it.
     */
    private SyncResult<Activity> pendingActivity;

    private static Application instance;

    public static final Companion Companion = new Companion(null);

    public final void notifyDeviceListUpdated() {
        items.clear();
        LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("ocfDeviceListUpdated"), null, null, 6, null);
    }

    /**
     * Releases any waiting awaitActivity callers with the given activity. When onActivityStopped
     * passes null, those waiters receive null. Clearing pendingActivity afterwards makes the next
     * wait create a fresh SyncResult.
     */
    private final synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        SyncResult<Activity> syncResult = pendingActivity;
        if (syncResult != null) {
            syncResult.sendResult(SyncResult.Status.SUCCESS, activity);
        }
        pendingActivity = null;
    }

    /**
     * Returns the current activity at once when one is set. Otherwise every caller shares one
     * SyncResult and waits for the next value that setCurrentActivity publishes.
     */
    public final Activity awaitActivity() {
        SyncResult<Activity> syncResult;
        synchronized (this) {
            Activity activity = currentActivity;
            if (activity != null) {
                return activity;
            }
            syncResult = pendingActivity;
            if (syncResult == null) {
                syncResult = new SyncResult<>();
            }
            pendingActivity = syncResult;
        }
        // Waits outside the synchronized block, because setCurrentActivity needs the same monitor
        // to complete the result.
        syncResult.await();
        return (Activity) syncResult.getResult();
    }

    public Application() {
        this.items = DeviceManager.instance.getRepository();
        // Published in the constructor, before onCreate, so the static and Companion accessors
        // work from the earliest point.
        instance = this;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    public void onActivityPaused(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        DeviceManager deviceManager = DeviceManager.instance;
        // An empty repository is not written, so pausing with no devices leaves whatever was
        // cached before untouched.
        if (!deviceManager.hasNoDevices()) {
            ParseCacheHelper.cacheItemsList(deviceManager.getRepository(), AppPreferences.instance);
        }
    }

    public void onActivityResumed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    public void onActivityStarted(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        setCurrentActivity(activity);
        activityCount++;
        // On launch the count goes from 0 to 1 with the flag false, so this branch runs. After a
        // rotation the stop has set the flag to true, so the restart skips the branch.
        if (activityCount == 1 && !changingConfigurations) {
            Logger.verbose(TAG, "App enters foreground!");
            Application app = instance;
            if (app == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
            Iterator iterator = app.items.iterator();

            while (iterator.hasNext()) {
                Device item = (Device) iterator.next();
                String tag = TAG;
                StringBuilder message = (new StringBuilder()).append("opening item: ").append(item.getName()).append("; hasLocal: ");
                Boolean hasLocal = Boolean.valueOf(item.hasConfig());
                Logger.verbose(tag, message.append(hasLocal).toString());
                item.isSynced();
            }
        }

    }

    public void onActivityStopped(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // A new activity's onStart can run before the old one's onStop, so only the activity that
        // is still current is cleared. Otherwise the newly started activity would be wiped out.
        if (Intrinsics.areEqual(activity, currentActivity)) {
            setCurrentActivity((Activity) null);
        }

        // Read before the decrement so that the check below, and the next onActivityStarted, both
        // know whether this stop was a configuration change.
        changingConfigurations = activity.isChangingConfigurations();
        --activityCount;
        if (activityCount == 0 && !changingConfigurations) {
            Logger.verbose(TAG, "App enters background!");
            PlantHolder.INSTANCE.stopPlant();
        }

    }

    public void onCreate() {
        super.onCreate();
        StopWatch.clock.start(new StopWatch("App Launch Time Diagnostics"));
        this.registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) this);
        AppPreferences prefs = AppPreferences.instance;
        // On first run only, the OIC database file is copied before the platform is configured
        // below with the client database path in filesDir.
        if (prefs.isFirstRun()) {
            OCFHelper.INSTANCE.copyOicDbFile();
            prefs.setFirstRun(false);
        }
        Context context = this.getApplicationContext();
        ServiceType serviceType = ServiceType.IN_PROC;
        ModeType modeType = ModeType.CLIENT_SERVER;
        QualityOfService qos = QualityOfService.HIGH;
        Context appContext = this.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(appContext, "applicationContext");
        File filesDir = appContext.getFilesDir();
        Intrinsics.checkExpressionValueIsNotNull(filesDir, "applicationContext.filesDir");
        String dbPath = filesDir.getPath() + "/oic_svr_db_client.dat";
        PlatformConfig cfg = new PlatformConfig(context, serviceType, modeType, (String) "0.0.0.0", 0, qos, dbPath);

        OcPlatform.Configure(cfg);
        // Called after OcPlatform.Configure. The returned status is only logged, so a failure does
        // not stop startup.
        int cipher = CaInterface.setCipherSuite(OicCipher.TLS_ECDH_anon_WITH_AES_128_CBC_SHA, OcConnectivityType.CT_ADAPTER_IP);
        Logger.info(TAG, "CaInterface.setCipherSuite returned = " + cipher);
        // Resets the stored deviceCount preference to 0 on each process start.
        PreferenceUtils.setIntPref("deviceCount", 0, null);

    }

    static {
        String simpleName = Application.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "Application::class.java.simpleName");
        TAG = simpleName;
    }

    public static final Application getInstance() {
        return instance;
    }

    public static final class Companion {
        /**
         * Unlike the static getInstance, this throws UninitializedPropertyAccessException rather
         * than returning null when no instance exists.
         */
        public final Application getInstance() {
            Application application = Application.getInstance();
            if (application == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
                throw null;
            }
            return application;
        }

        /**
         * Returns null while no activity is started.
         */
        public final Activity getCurrentActivity() {
            return Application.Companion.getInstance().currentActivity;
        }

        public final Context getContext() {
            Context applicationContext = Application.Companion.getInstance().getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "instance.applicationContext");
            return applicationContext;
        }

        private Companion() {
        }
        /**
         * Used by the Companion field initializer; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
