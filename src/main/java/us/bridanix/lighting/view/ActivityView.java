/*
 * Declares what a screen must offer to the code driving it. This covers alert prompts that return
 * results (showAndAwait, isConfirmed, isDeclined) and permission and settings requests. It also
 * covers display calls for QR scanning, tasks, instructions, networks and devices, and getters for
 * helper objects. Defaults.endActivity$default mirrors a Kotlin default argument, letting callers
 * end the activity with contactSupport omitted.
 */
package us.bridanix.lighting.view;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.Instruction;
import us.bridanix.lighting.onboarding.OnBoarder;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.DeviceType2;
import us.bridanix.lighting.util.OnBoardingUtils;
import us.bridanix.lighting.util.PermissionHelper;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.QrUtils;
import us.bridanix.lighting.dialog.SyncAlert;

/**
 * Contract the hosting screen fulfils: permission checks, progress and alert display, and access
 * to helper objects.
 */
public interface ActivityView {

    boolean isDeclined(SyncAlert alert);

    /**
     * Varargs, so several permissions can be requested in one call.
     */
    void requestPermissions(String... permissions);

    void startIntent(Intent mIntent);

    PermissionHelper getPermissionHelper();

    PowerManager getPowerManager();

    void setTasksEnabled(boolean enabled);

    AppPreferences getAppPreferences();

    Context getContext();

    void showQrScanner();

    void showSuccess();

    QrUtils getQrUtils();

    PlantHolder getPlantHolder();

    OnBoardingUtils getOnBoardingUtils();

    void endActivity(boolean success, boolean contactSupport);

    DeviceManager getDeviceManager();

    SyncAlert.AlertResult showAndAwait(SyncAlert alert);

    void showTasks(ArrayList<String> tasks);

    void askProductType(String ssid);

    void showInstructions(ArrayList<Instruction> instructions, String qrCode);

    void showNetworks(ArrayList<ApInfo> infoList, String ssid, String password);

    OnBoarder.Factory getOnBoarderFactory();

    void requestWriteSettingsPermission();

    void showDeviceEdit(String name, String icon, String macAddress, DeviceType2 productType);

    void showAvailableDevices(List<String> availableDevices);

    boolean isConfirmed(SyncAlert alert);

    boolean canWriteSettings();

    void openWifiSettings();

    // Applies the default value of contactSupport when it was left out
    final class Defaults {
        /**
         * Only bit 2 of mask marks contactSupport as omitted, making it false; other bits leave
         * both arguments as passed. A non-null handler always throws.
         */
        public static void endActivity$default(ActivityView activityView, boolean success, boolean contactSupport, int mask, Object handler) {
            // handler stands for a super-call target; any non-null value is rejected before the
            // mask is read.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: endActivity");
            }
            // E.g. mask 3 has bit 2 set, so contactSupport becomes false; mask 1 keeps the passed
            // value.
            if ((mask & 2) != 0) {
                contactSupport = false;
            }
            activityView.endActivity(success, contactSupport);
        }
    }
}
