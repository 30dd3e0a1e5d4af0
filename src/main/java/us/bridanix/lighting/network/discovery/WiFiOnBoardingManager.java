/*
 * Drives WiFi onboarding of one device whose access point is named "BRIDANIX_" plus its plain MAC
 * address. connectToDevice joins that network and stores the firmware versions in the onboarding
 * module. fetchWifiList and sendWifiCredentials then talk to the device through the shared
 * WiFiOnBoardingApiHandler. The handler's scheme can be switched to http during connectToDevice,
 * and every later request keeps using it.
 */
package us.bridanix.lighting.network.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;

import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.LogUtilsKt;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.OnboardingModule;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.FwVersionResponse;

public final class WiFiOnBoardingManager {
    private static final String logTag;
    /**
     * Fixed at construction. If the module has no MAC address, the name becomes "BRIDANIX_null".
     */
    private final String deviceName;
    private final OnboardingModule onBoarderModule;
    private final WiFiOnBoardingApiHandler wifiOnBoardingApiHandler;

    static {
        logTag = WiFiOnBoardingManager.class.getSimpleName();
    }

    public static final OnboardingModule getOnBoarderModule(WiFiOnBoardingManager manager) {
        return manager.onBoarderModule;
    }

    public static final String getLogTag() {
        return logTag;
    }

    public static final WiFiOnBoardingApiHandler getWifiOnBoardingApiHandler(WiFiOnBoardingManager manager) {
        return manager.wifiOnBoardingApiHandler;
    }

    public WiFiOnBoardingManager(OnboardingModule onBoarderModule, WiFiOnBoardingApiHandler wifiOnBoardingApiHandler) {
        this.onBoarderModule = onBoarderModule;
        this.wifiOnBoardingApiHandler = wifiOnBoardingApiHandler;
        StringBuilder append = new StringBuilder().append("BRIDANIX_");
        MacAddress content = onBoarderModule.getContent();
        this.deviceName = append.append(content != null ? content.getPlainAddress() : null).toString();
    }

    public /* synthetic */ WiFiOnBoardingManager(OnboardingModule onBoarderModule, WiFiOnBoardingApiHandler wiFiOnBoardingApiHandler, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of the mask marks the handler as omitted. In that case a new https handler is
        // created.
        this(onBoarderModule, (i & 2) != 0 ? new WiFiOnBoardingApiHandler(false) : wiFiOnBoardingApiHandler);
    }

    public final boolean connectToDevice(Function1<? super String, Unit> displaySyncAlert) {
        MacAddress content2 = this.onBoarderModule.getContent();
        // Without valid MAC content, no network or device call is made and the result is false.
        if (content2 != null && content2.isValid()) {
            Logger.debug(logTag, "Connecting to device " + LogUtilsKt.mask(this.deviceName));
            // Joins the device's own network by name with no credentials, passing 30000 as the
            // limit. Failing to join returns false.
            boolean result = NetworkHelper.connectToNetwork(this.deviceName, null, null, 30000, true, displaySyncAlert);
            if (!result) {
                return false;
            }
            BooleanSyncResult resultSync = new BooleanSyncResult();
            // Reads the firmware versions in the background; falls back to plain http when no version could be read.
            ThreadHelper.runOnBackgroundThread(() -> {
                FwVersionResponse versionResponse = wifiOnBoardingApiHandler.fetchFirmwareVersion();
                int i = 0;
                // One initial attempt and up to 20 retries over the current scheme, pausing about
                // 50 ms between them by waiting on a fresh BooleanSyncResult that is never
                // signalled.
                while (versionResponse == null && i < 20) {
                    Logger.error(logTag, "Failed to getVersion for onboarding device. retrying again in 50 ms.");
                    new BooleanSyncResult().awaitSuccessWithTimeout(50);
                    versionResponse = wifiOnBoardingApiHandler.fetchFirmwareVersion();
                    i++;
                }
                if (versionResponse == null) {
                    wifiOnBoardingApiHandler.initApi(true);
                    // a device without https: its versions are read over http
                    versionResponse = wifiOnBoardingApiHandler.fetchFirmwareVersion();
                }
                // When no version could be read even over http, all three module values are set to
                // null.
                onBoarderModule.setDetail(versionResponse != null ? versionResponse.getVer053() : null);
                onBoarderModule.setFooter(versionResponse != null ? versionResponse.getVerInfineon() : null);
                onBoarderModule.setExtra(versionResponse != null ? versionResponse.getDeviceTag() : null);
                // Signalled whether or not versions were read, so the waiting caller is always
                // released.
                resultSync.sendBooleanResult(true);
                return Unit.INSTANCE;
            });
            // Blocks the caller until the background work signals. connectToDevice returns true
            // once the network was joined, even if no version was read.
            resultSync.awaitSuccess();
            return true;
        }
        Logger.error(logTag, "Invalid device onBoarderModule");
        return false;
    }

    public final ApiResponse<ArrayList<ApInfo>> fetchWifiList(Function1<? super String, Unit> displaySyncAlert) {
        Logger.debug(logTag, "Fetching WiFi List");
        ArrayList wifiList = this.wifiOnBoardingApiHandler.getWifiList();
        int connectCount = 0;
        // One initial attempt plus up to three retries. Each retry first reconnects to the device
        // and fetches again only if reconnecting succeeded. For example, a failed first fetch, two
        // failed reconnects and then a successful reconnect and fetch gives a 200 response.
        while (wifiList == null && connectCount < 3) {
            connectCount++;
            Logger.error(logTag, "Trying fetch WiFi list, retry count = " + connectCount);
            if (connectToDevice(displaySyncAlert)) {
                wifiList = this.wifiOnBoardingApiHandler.getWifiList();
            }
        }
        if (wifiList == null) {
            Logger.error(logTag, "Could not successfully fetch WiFi list");
            // Failure gives code 404 with an empty list, never a null list.
            return new ApiResponse<>(404, new ArrayList());
        }
        Logger.debug(logTag, "Fetched WiFi List - size: " + wifiList.size());
        return new ApiResponse<>(200, wifiList);
    }

    public final void sendWifiCredentials(String ssid, String passPhrase, WiFiOnBoardingApiHandler.WiFiConnectionListener wiFiConnectionListener, Function1<? super String, Unit> displaySyncAlert) {
        Logger.debug(logTag, "sendWiFiCredential() -- enter");
        // The device only accepts credentials on its own network, so the phone rejoins it when it
        // is on another SSID.
        if (!NetworkHelper.isCurrentSsid(this.deviceName)) {
            Logger.debug(logTag, "Wrong SSID found - reconnecting to : " + LogUtilsKt.mask(this.deviceName));
            if (!NetworkHelper.connectToNetwork(this.deviceName, null, null, 30000, true, displaySyncAlert)) {
                Logger.error(logTag, "SSID reconnection failed!");
                // A failed rejoin is reported synchronously, and no request is sent.
                wiFiConnectionListener.onFailure(AppResources.getString(us.bridanix.ambient.R.string.amb_wifi_failed));
                return;
            }
        }
        Logger.debug(logTag, "Sending WiFi credentials to the device");
        this.wifiOnBoardingApiHandler.sendWifiCredentials(ssid, passPhrase, wiFiConnectionListener);
    }
}
