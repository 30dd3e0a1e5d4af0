package us.bridanix.lighting.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import us.bridanix.lighting.Application

/**
 * The phone's network: connection and internet state, the current Wi-Fi, Wi-Fi scans for the
 * devices' own access points ("BRIDANIX_<mac>") and joining a Wi-Fi network.
 *
 * Registered as a receiver for the Wi-Fi broadcasts: scan results end a pending scan, and a change
 * of the network state is passed on as the local broadcast "updateNetworkConnectionStatus".
 */
@Suppress("DEPRECATION")
object NetworkHelper : BroadcastReceiver() {

    private const val TAG = "NetworkHelper"
    private const val DEFAULT_CONNECT_TIMEOUT_MS = 30000
    private const val SCAN_TIMEOUT_MS = 10000L
    private const val POLL_INTERVAL_MS = 250L

    @Volatile
    private var pendingScan: BooleanSyncResult? = null

    @Volatile
    private var lastInternetStatus: Boolean? = null

    private val context: Context
        get() = Application.getInstance()

    private val wifiManager: WifiManager
        get() = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val connectivityManager: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> pendingScan?.sendBooleanResult(true)
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> broadcastStatus()
        }
    }

    private fun broadcastStatus() {
        LocalBroadcastHelper.sendLocalBroadcast(Intent("updateNetworkConnectionStatus"), null, null)
    }

    /** True when the phone is connected to any network. */
    @JvmStatic
    fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    /**
     * True when the phone is connected, so the cloud can be tried. A change since the last check
     * is broadcast, so the shown network status follows.
     */
    @JvmStatic
    fun isInternetAvailable(): Boolean {
        val available = isConnected()
        if (lastInternetStatus != available) {
            lastInternetStatus = available
            broadcastStatus()
        }
        return available
    }

    /** The ConnectivityManager type of the active network, or -1 without one. */
    @JvmStatic
    fun currentNetworkType(): Int = connectivityManager.activeNetworkInfo?.type ?: -1

    @JvmStatic
    fun networkTypeName(type: Int): String = when (type) {
        ConnectivityManager.TYPE_WIFI -> "WIFI"
        ConnectivityManager.TYPE_MOBILE -> "MOBILE"
        ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
        -1 -> "NONE"
        else -> "OTHER"
    }

    /** The user's network for analytics and logs, e.g. "WIFI, connected". */
    @JvmStatic
    fun describeStatus(): String =
        networkTypeName(currentNetworkType()) + if (isConnected()) ", connected" else ", not connected"

    /** The SSID of the current Wi-Fi, without quotes; "" when there is none. */
    @JvmStatic
    val currentSsid: String
        get() {
            val ssid = wifiManager.connectionInfo?.ssid ?: return ""
            return if (ssid == WifiManager.UNKNOWN_SSID) "" else ssid.replace("\"", "")
        }

    @JvmStatic
    fun isCurrentSsid(ssid: String?): Boolean = ssid != null && currentSsid == ssid.replace("\"", "")

    /**
     * The SSIDs of the devices' access points in range. With [waitForScan] a new scan is started
     * and awaited (at most 10 s; only on a background thread), else the last results are used.
     */
    @JvmStatic
    fun scanBridanixNetworks(waitForScan: Boolean): List<String> {
        if (waitForScan) {
            val scan = BooleanSyncResult()
            pendingScan = scan
            if (wifiManager.startScan()) {
                scan.awaitSuccessWithTimeout(SCAN_TIMEOUT_MS)
            }
            pendingScan = null
        }
        return (wifiManager.scanResults ?: emptyList())
            .map { it.SSID }
            .filter { it != null && SsidParser.INSTANCE.extractDeviceId(it) != null }
            .distinct()
    }

    /**
     * Whether the access point of the device with this QR code is in the last scan results; a new
     * scan is started for the next check.
     */
    @JvmStatic
    fun isDeviceApVisible(qrCode: String): Boolean {
        wifiManager.startScan()
        val deviceId = QrUtils.getIdFromQr(qrCode)
        return scanBridanixNetworks(false).any {
            deviceId.equals(SsidParser.INSTANCE.extractDeviceId(it), ignoreCase = true)
        }
    }

    /**
     * Joins the Wi-Fi [ssid] (open without [password]; WEP when [encryption] says so, else WPA) and
     * waits at most [timeoutMs] for it. When the app cannot add the network itself, [onError] gets
     * the SSID so the user can switch by hand meanwhile. With [bindToNetwork] (a device's access
     * point, which has no internet) the app's traffic is bound to that Wi-Fi; otherwise any
     * binding is released.
     */
    @JvmStatic
    fun connectToNetwork(
        ssid: String,
        password: String? = null,
        encryption: String? = null,
        timeoutMs: Int = DEFAULT_CONNECT_TIMEOUT_MS,
        bindToNetwork: Boolean = false,
        onError: (String) -> Unit
    ): Boolean {
        if (!isCurrentSsid(ssid)) {
            var networkId = wifiManager.addNetwork(buildConfiguration(ssid, password, encryption))
            if (networkId == -1) {
                networkId = wifiManager.configuredNetworks
                    ?.firstOrNull { it.SSID == "\"" + ssid + "\"" }?.networkId ?: -1
            }
            if (networkId == -1) {
                Logger.warn(TAG, "Unable to add the network ${ssid.mask()}")
                onError(ssid)
            } else {
                wifiManager.disconnect()
                wifiManager.enableNetwork(networkId, true)
                wifiManager.reconnect()
            }
            val deadline = System.currentTimeMillis() + timeoutMs
            while (!isCurrentSsid(ssid) && System.currentTimeMillis() < deadline) {
                Thread.sleep(POLL_INTERVAL_MS)
            }
        }
        val connected = isCurrentSsid(ssid)
        Logger.debug(TAG, "connectToNetwork ${ssid.mask()}: $connected")
        if (connected) {
            val wifiNetwork = connectivityManager.allNetworks.firstOrNull {
                connectivityManager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            }
            ConnectivityManager.setProcessDefaultNetwork(if (bindToNetwork) wifiNetwork else null)
        }
        return connected
    }

    private fun buildConfiguration(ssid: String, password: String?, encryption: String?): WifiConfiguration {
        val config = WifiConfiguration()
        config.SSID = "\"" + ssid + "\""
        when {
            password.isNullOrEmpty() -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            encryption?.contains("WEP", ignoreCase = true) == true -> {
                config.wepKeys[0] = "\"" + password + "\""
                config.wepTxKeyIndex = 0
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            }
            else -> config.preSharedKey = "\"" + password + "\""
        }
        return config
    }
}
