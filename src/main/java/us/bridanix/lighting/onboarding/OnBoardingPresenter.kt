/*
 * Runs the whole process of adding a lighting device to the user's Wi-Fi, from permission checks
 * and QR scanning to provisioning and returning the phone to its original network. start() checks
 * permissions and location, then shows the scanner. A scanned code, or a device access point the
 * user picks, starts startSetup on a background thread. That thread steps through naming,
 * instructions, device connection, network selection, network swap, discovery and provisioning,
 * and it waits on a SyncResult field at each step that needs the user. The view's result callbacks
 * complete those fields, so each field must be set before its screen opens. A partial wake lock is
 * held while the steps run.
 */
package us.bridanix.lighting.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import com.google.gson.Gson
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.cloud2.CloudHelper
import us.bridanix.lighting.presenter.ItemsList
import us.bridanix.lighting.feature.device.ProvisionData
import us.bridanix.lighting.model.Instruction
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.DeviceType2
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.Metric
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.OnBoardingUtils
import us.bridanix.lighting.util.OnboardingController
import us.bridanix.lighting.util.PermissionHelper
import us.bridanix.lighting.util.PlantHolder
import us.bridanix.lighting.util.QrUtils
import us.bridanix.lighting.util.SsidParser
import us.bridanix.lighting.util.StopWatch
import us.bridanix.lighting.util.SyncResult
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.dialog.SyncAlert.AlertResult
import us.bridanix.lighting.util.ProductCodeKt.getOnIconText
import us.bridanix.lighting.util.mask
import us.bridanix.lighting.view.ActivityResultHandler
import us.bridanix.lighting.view.ActivityView
import us.bridanix.lighting.onboarding.OnBoarder
import us.bridanix.lighting.view.SelectionCallback

/**
 * All collaborators are taken from the view at construction. The view calls back into this class
 * as an ActivityResultHandler, and those callbacks complete the results the setup thread waits on.
 */
class OnBoardingPresenter(private val view: ActivityView): ActivityResultHandler {
    companion object {
        /**
         * Also used as the wake lock tag in startSetup.
         */
        private val TAG = OnBoardingPresenter::class.java.simpleName
    }
    /**
     * May be null. String and location-service lookups read it through safe calls.
     */
    private val context: Context? = view.getContext()
    private val permissionHelper: PermissionHelper = view.getPermissionHelper()
    private val factory: OnBoarder.Factory = view.getOnBoarderFactory()
    private val qrUtils: QrUtils = view.getQrUtils()
    private val onBoardingUtils: OnBoardingUtils = view.getOnBoardingUtils()
    private val appPreferences: AppPreferences = view.getAppPreferences()
    private val deviceManager: DeviceManager = view.getDeviceManager()
    /**
     * Used only by checkPermissions, so that only one permission request at a time waits on
     * permissionResult.
     */
    private val lock = Object()
    private val plantHolder: PlantHolder = view.getPlantHolder()
    /**
     * Each result is replaced just before the view is asked for input and is completed by one
     * callback. productTypeResult is completed by onProductTypeResult, ssidResult by
     * onDeviceSsidResult, permissionResult by onPermissionsGranted, instructionsResult by
     * onInstructionsComplete and accessPointResult by onAccessPointResult. A callback that arrives
     * while its field is null does nothing, because each callback uses safe calls.
     */
    private var productTypeResult: SyncResult<DeviceType2>? = null
    private var ssidResult: SyncResult<String>? = null
    private var permissionResult: SyncResult<IntArray>? = null
    private var instructionsResult: SyncResult<Bundle>? = null
    private var accessPointResult: SyncResult<Intent>? = null
    /**
     * Completed by onInstructionsResult, which the device edit screen uses to return the name and
     * icon bundle.
     */
    private var bundleResult: SyncResult<Bundle>? = null
    /**
     * Completed by setProceedState once the user leaves the success screen.
     */
    private var setupTimer: BooleanSyncResult? = null
    /**
     * Kept so that onPermissionsResult can show the instructions again once the write-settings
     * permission is granted.
     */
    private var instructions: ArrayList<Instruction>? = null
    /**
     * Makes start() do its work only once for each presenter.
     */
    private var started: Boolean = false
    /**
     * Set from onBoarder.deviceTag once the device connects. Success and failure analytics report
     * it as "Firmware", with "Null" used before it is set.
     */
    private var deviceMacAddress: String? = null
    /**
     * Holds the last code given to startSetup. onPermissionsResult passes it back to
     * showInstructions.
     */
    private var ssid: String? = null

    /**
     * Last notice telling the user to return to the original Wi-Fi by hand. It has only a cancel
     * button and a link, and its answer is ignored.
     */
    private fun showSwapBackAlert() {
        val alert = SyncAlert(
            titleResId = R.string.amb_attention,
            messageResId = R.string.amb_onboarding_error_swap_back_to_original_wifi,
            negativeResId = R.string.amb_icon_cancel,
            linkResId = R.string.factory_reset_instructions_pdf_link,
            iconResId = R.string.amb_icon_information_solid
        )
        this.view.isDeclined(alert)
    }

    /**
     * Any throwable from release is swallowed, so a cleanup call never stops the calling path.
     */
    private fun releaseWakeLock(wakeLock: PowerManager.WakeLock) {
        try {
            wakeLock.release()
        } catch (ignored: Throwable) {}
    }

    /**
     * Shown when neither the GPS nor the network location provider is on. YES opens the location
     * settings on the UI thread and closes the screen as failed. NO only closes the screen, and a
     * null or any other answer does nothing.
     */
    private fun showLocationDisabledAlert() {
        val alertNolocation = SyncAlert(
            titleResId = R.string.sync_alert_nolocation_title,
            messageResId = R.string.sync_alert_nolocation_message,
            positiveResId = R.string.sync_alert_nolocation_yesbtn,
            negativeResId = R.string.sync_alert_nolocation_nobtn
        )
        val wifiRresult = this.view.showAndAwait(alertNolocation)
        if (wifiRresult != null) {
            when (wifiRresult) {
                AlertResult.YES -> {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    ThreadHelper.runOnUiThread {
                        this.view.startIntent(intent)
                        this.navigateBack(false)
                    }
                }
                AlertResult.NO -> this.navigateBack(false)
                else -> Unit
            }
        }
    }
    /**
     * Must run off the UI thread, because most steps wait on the user or the network. Each step
     * that fails handles its own failure UI. startSetup then only releases the wake lock and
     * returns. The order is fixed: the edit bundle needs the device id, the instructions come
     * before the device connection, and provisioning needs the IP found on the chosen network.
     */
    private fun startSetup(qrCode: String){
        // Stored before any step can fail, so that onPermissionsResult can show the instructions
        // for this code.
        ssid = qrCode
        // The visibility check runs in the background, and its result is not read here.
        ThreadHelper.runOnBackgroundThread { NetworkHelper.isDeviceApVisible(qrCode) }

        // Falls back to the application's power service when the view supplies no PowerManager.
        var manager = this.view.getPowerManager()
        if (manager == null) {
            manager = Application.getInstance().getSystemService(Context.POWER_SERVICE) as PowerManager
        }
        val wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
        // The timeout is in milliseconds: 600000 ms is ten minutes. The lock is freed after that
        // even on a path that never reaches releaseWakeLock.
        wakeLock.acquire(600000);
        // The callback forwards the onBoarder's step list and step enabling to the view. A null
        // return from the factory is treated as an unreadable QR code.
        val onBoarder = factory.create(context, object:SelectionCallback{
            override fun setSteps(tasks: ArrayList<String>) {
                view.showTasks(tasks)
            }

            override fun onStepComplete(show: Boolean) {
                view.setTasksEnabled(show)
            }


        }, qrCode)
        if (onBoarder == null) {
            releaseWakeLock(wakeLock)
            showQrCodeFailure(qrCode)
            return
        }

        Logger.debug(TAG, "Starting Setup")
        // The id from the QR code drives the name and icon lookups, and it is matched in lowercase
        // against the plainAddress of known devices.
        val deviceId = QrUtils.getIdFromQr(qrCode)
        val bundle = this.prepareSetupBundle(qrCode, deviceId)
        // A null bundle means the user declined to retry a rejected name, and prepareSetupBundle
        // has already closed the screen. A "cancel" flag means the edit screen was left.
        if (bundle == null) {
            releaseWakeLock(wakeLock)
            return
        } else if (bundle.getBoolean("cancel")) {
            releaseWakeLock(wakeLock)
            navigateBack(false)
            return
        }

        Logger.debug(TAG, "Starting instructions")
        // Read before runInstructions shows them, and kept in the field for the write-settings
        // retry path.
        instructions = onBoarder.instructions
        // A false result means runInstructions has already shown the scanner or closed the screen.
        if (!this.runInstructions(qrCode)) {
            releaseWakeLock(wakeLock)
            return
        }

        // The process watch covers the whole flow and is paused while the user picks a network.
        // The betas watch is reset when the credentials are submitted.
        val onboardingWatch = StopWatch("--- On-Boarding Process ---")
        // Paired with the stopPlant call that navigateBack makes on every exit through it.
        this.plantHolder.startPlant()

        val betasWatch = StopWatch("On-Boarding Process Betas")

        // Obtain the current wifi SSID
        val originalSsid = NetworkHelper.currentSsid.replace("\"", "")
        // The SSID is masked before it is logged.
        Logger.verbose(TAG, "Original SSID is ${originalSsid.mask()}")

        // Called by the device and network helpers when the user must change Wi-Fi by hand. The
        // argument is formatted into the message. GREEN only opens the Wi-Fi settings and any other
        // choice is ignored.
        val onError: (String) -> Unit = {
            val builder = SyncAlert(
                titleResId = R.string.amb_devices_on_different_networks_onboarding_error_title,
                message = String.format(
                    AppResources.getAppContext().resources.getString(R.string.switch_back_to_network_manually_message) ?: "",
                    it
                ),
                positiveResId = R.string.amb_devices_on_different_networks_proceed_button,
                linkResId = R.string.amb_devices_on_different_networks_go_to_settings_button,
                iconResId = R.string.amb_icon_warning_solid
            )
            val wifiRresult = this.view.showAndAwait(builder)
            if (wifiRresult != null) {
                when (wifiRresult) {
                    AlertResult.YES -> {
                        this.view.openWifiSettings()
                    }

                    else -> {}
                }
            }
        }



        // Retries the device connection with no fixed limit. After each failure, the onBoarder's
        // own alert lets the user give up, which reports the failure and reconnects to
        // originalSsid.
        while (!onBoarder.checkConnection(onError)) {
            if (this.view.isDeclined(onBoarder.alert)) {
                val description = "On-boarding error in connect to device: swap back to home wifi"
                AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureDeviceWifi, mapOf("ERROR" to qrCode))
                this.onboardingFailed(description, originalSsid, false, onError)
                releaseWakeLock(wakeLock)
                return
            }
        }

        // The onBoarder's deviceTag is kept as deviceMacAddress, and its modelId is reported below
        // as "DeviceTag".
        this.deviceMacAddress = onBoarder.deviceTag
        val infineonFw = onBoarder.infineonFirmwareVersion
        val deviceTag = onBoarder.modelId

        onboardingWatch.mark("Connected to Device")
        betasWatch.mark("Connected to Device")

        // Select the access point
        if (onBoarder.isModelSupported) {
            // A null result means selectAccessPoint has already handled the failure. The run block
            // releases the lock and returns from startSetup itself.
            val networkCred = this.selectAccessPoint(onBoarder, qrCode, originalSsid, onboardingWatch, betasWatch, onError) ?: run { releaseWakeLock(wakeLock); return }
            onboardingWatch.mark("Set WiFi list")
            betasWatch.mark("Set WiFi list")

            // swapToNetwork returns false only after onboardingFailed has run.
            if (!this.swapToNetwork(onBoarder, networkCred, qrCode, originalSsid, onError)) {
                releaseWakeLock(wakeLock)
                return
            }

            onboardingWatch.mark("Connect to selected WiFi")
            betasWatch.mark("Connect to selected WiFi")

            // A null result means the user gave up on discovery inside waitForDeviceOnNetwork.
            val discoveredDeviceIp = this.waitForDeviceOnNetwork(onBoarder, qrCode, originalSsid, onError) ?: run { releaseWakeLock(wakeLock); return }
            onboardingWatch.mark("Confirm device on wifi")
            betasWatch.mark("Confirm device on wifi")

            // Provisioning gets no extra ProvisionData here, only the IP found on the network.
            if (!this.commission(onBoarder, discoveredDeviceIp, null, qrCode, originalSsid, onError)) {
                releaseWakeLock(wakeLock)
                return
            }
        } else {
            // An unsupported model always ends as a failure. The dialog's answer is not used.
            this.showArtikOnlyDialog()
            val description = "Onboarding error lighting module firmware no longer supported: swap back to home wifi"
            AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureArtikOnly, mapOf("ERROR" to qrCode))
            this.onboardingFailed(description, originalSsid, false, onError)
            releaseWakeLock(wakeLock)
            return
        }

        // Reload the on-boarded device if it is already known
        ThreadHelper.runOnBackgroundThread{
            // Runs in the background so the success screen is not delayed. An on-boarded device
            // that is already known is matched by lowercase id and reloaded.
            val m = deviceManager.getDeviceTypes().find { (it.controller?.plainAddress == deviceId.lowercase()) }
            if(m != null) {
                val newDevice = m
                newDevice?.reload()
            }
        }

        // The name is read only for the stopwatch mark, and it defaults to an empty string.
        val deviceName = appPreferences.getName(deviceId, "", null, null)
        onboardingWatch.mark("On-boarded Device: $deviceName")
        onboardingWatch.stop()

        // Wait For User to Proceed
        this.setupTimer = BooleanSyncResult()
        // setupTimer is created before the success screen appears, so an early proceed tap already
        // has a result to complete.
        this.view.showSuccess()

        // When the onBoarder reports that the device does not match the phone's current network, a
        // firmware update notice is shown and its answer is ignored.
        if (!onBoarder.matchesCurrentNetwork()) {
            val updateAlert = SyncAlert(
                titleResId = R.string.amb_firmware_update_title,
                messageResId = R.string.amb_firmware_update_message,
                positiveResId = R.string.amb_icon_check,
                iconResId = R.string.amb_icon_information_solid
            )
            view.isConfirmed(updateAlert)
        }

        // Refreshes the shared device repository with local results, so that the new device shows
        // up.
        val onDevicesDiscovered = {
            val itemsList = DeviceManager.repository
            itemsList.updateWithLocal()
            itemsList
        }
        // If the phone is still off originalSsid, it reconnects in the background. A failed
        // reconnect shows the swap-back alert, and a successful one refreshes the devices.
        // Otherwise it only refreshes.
        if (!NetworkHelper.isCurrentSsid(originalSsid)) {
            ThreadHelper.runOnBackgroundThread {
                if (!NetworkHelper.connectToNetwork(originalSsid, onError = onError)) {
                    this.showSwapBackAlert()
                } else {
                    onDevicesDiscovered()
                }
            }
        } else {
            ThreadHelper.runOnBackgroundThread {
                onDevicesDiscovered()
            }
        }
        // Released before the wait on the user, because the rest of the flow only waits on the UI.
        releaseWakeLock(wakeLock)
        // Success is reported before the user chooses to proceed, so leaving later still counts as
        // a success.
        OnboardingController.reportOnBoardingSuccess()
        AnalyticsReporter.reportWithProperties(
            Metric.OnBoardingSuccess, mapOf(
                "Firmware" to (deviceMacAddress ?: "Null"),
                "Infineon Firmware Version" to (infineonFw ?: ""),
                "DeviceTag" to (deviceTag ?: ""),
            )
        )
        // Blocks until the user chooses. Proceeding closes the screen and anything else shows the
        // QR scanner again.
        if (setupTimer?.awaitSuccess() == true) {
            // Proceeding closes the activity as successful. Anything else goes back to the scanner
            // for another device.
            navigateBack(true)
        } else {
            this.view.showQrScanner()
        }
    }

    /**
     * The lock covers only handing the work to a background thread, so startSetup itself runs
     * outside it.
     */
    @Synchronized
    override fun onQrCodeScanned(qrCode: String) {
        ThreadHelper.runOnBackgroundThread{
            startSetup(qrCode)
        }
    }

    /**
     * Common failure exit. It logs, reports the failure and, if the phone is off originalSsid,
     * shows a single reconnect task and tries to rejoin. It always ends by closing the screen, and
     * hardReset is passed on as faceReset.
     */
    private fun onboardingFailed(s: String, originalSsid: String, hardReset: Boolean = false, onError: (String) -> Unit) {
        Logger.error(TAG, "Failed to On-Board Smart Device. $s")
        OnboardingController.reportOnBoardingFailure()
        AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailure, mapOf("ERROR" to s, "Firmware" to (deviceMacAddress ?: "Null")))

        if(!NetworkHelper.isCurrentSsid(originalSsid)){
            // The task text falls back to an empty string when there is no context.
            this.view.showTasks(arrayListOf(this.context?.getString(R.string.amb_connect_to_home_wifi)?: ""))

            val reconnected = NetworkHelper.connectToNetwork(originalSsid, onError = onError)
            // The tasks stay enabled only after a successful reconnect. A failed reconnect shows
            // the swap-back alert instead.
            this.view.setTasksEnabled(reconnected)
            if (!reconnected) {
                this.showSwapBackAlert()
            }
        }
        navigateBack(false, hardReset)
    }

    /**
     * Returns one result per permission, in the order asked. If all are already held, it returns
     * an array filled with PERMISSION_GRANTED without a prompt, so three held permissions give
     * three GRANTED values. Otherwise it asks the view and waits under lock for
     * onPermissionsGranted. It yields null if no result was stored.
     */
    private fun checkPermissions(vararg permissions: String): IntArray? {
        if (this.permissionHelper.hasPermissions(this.context, *permissions)) {
            return IntArray(permissions.size).apply { this.fill(PackageManager.PERMISSION_GRANTED) }
        }

        return synchronized(this.lock) {
            this.permissionResult = SyncResult()
            this.view.requestPermissions(*permissions)
            this.permissionResult?.await()
            this.permissionResult?.result
        }
    }

    /**
     * Used when the factory builds no onBoarder. Try again goes back to the scanner, and anything
     * else closes the screen.
     */
    private fun showQrCodeFailure(qrCode: String) {
        AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureQRCode, mapOf("ERROR" to qrCode))
        val errorBuilder = SyncAlert(
            titleResId = R.string.amb_onboarding_error_title,
            messageResId = R.string.amb_qr_code_fail,
            positiveResId = R.string.amb_try_again,
            negativeResId = R.string.alert_cancel
        )
        if (this.view.isConfirmed(errorBuilder)) {
            this.view.showQrScanner()
        } else {
            navigateBack(false)
        }
    }

    /**
     * The message is formatted with the device SSID first and the current SSID second. The return
     * value is the user's answer, or null.
     */
    private fun showDifferentNetworksDialog(deviceSsid: String?, currentSsid: String): AlertResult? {
        val builder = SyncAlert(
            titleResId = R.string.amb_devices_on_different_networks_onboarding_error_title,
            message = String.format(AppResources.getAppContext().resources.getString(R.string.amb_devices_on_different_networks_message) ?: "", deviceSsid, currentSsid),
            positiveResId = R.string.amb_devices_on_different_networks_proceed_button,
            negativeResId = R.string.amb_devices_on_different_networks_cancel_button,
            linkResId = R.string.amb_devices_on_different_networks_go_to_settings_button,
            iconResId = R.string.amb_icon_warning_solid
        )

        return this.view.showAndAwait(builder)
    }

    /**
     * The positive button is requested without its own label. startSetup does not read the
     * returned answer.
     */
    private fun showArtikOnlyDialog(): Boolean {
        val builder = SyncAlert(
            titleResId = R.string.amb_onboarding_error_title,
            messageResId = R.string.amb_onboard_impossible_message,
            negativeResId = R.string.amb_onboard_impossible_close,
            iconResId = R.string.amb_icon_warning_solid,
            showPositive = true
        )

        return this.view.isDeclined(builder)
    }

    /**
     * Falls back to the first SSID when no selection comes back. With an empty list and no
     * selection, first() throws NoSuchElementException.
     */
    private fun connectToWifiList(availableDevices: List<String>) {
        val wifiSsid = this.requestSsidSelection(availableDevices) ?: availableDevices.first()
        this.connectToSsid(wifiSsid)
    }

    /**
     * Waits for onDeviceSsidResult. A FAILURE result leaves the result empty, which
     * connectToWifiList replaces with the first entry.
     */
    private fun requestSsidSelection(availableDevices: List<String>) : String? {
        this.ssidResult = SyncResult()
        this.view.showAvailableDevices(availableDevices)
        this.ssidResult?.await()
        return this.ssidResult?.result
    }

    /**
     * Turns a device access point SSID into the code form startSetup takes. It throws when no
     * device id can be extracted.
     */
    private fun connectToSsid(wifiSsid: String) {
        val deviceId = (SsidParser.INSTANCE.extractDeviceId(wifiSsid)) ?: throw Exception("Failed to get macAddress from ssid: $wifiSsid")

        // The product type comes from the cache first, then from a known device with the same id,
        // and last from asking the user and waiting on onProductTypeResult.
        var productType = appPreferences.getCachedDeviceType(wifiSsid, null, null, null)
            ?: DeviceManager.getDeviceTypes().find{it.controller?.plainAddress == deviceId.lowercase()}?.viewModel?.deviceTag.let{DeviceType2.lookup.fromTag(it)}
            ?: let {
                this.productTypeResult = SyncResult()
                this.view.askProductType(wifiSsid)
                this.productTypeResult?.await()
                this.productTypeResult?.result
            }

        val extension = "_"
        // The code is built from "LWP", the type code, an underscore and the id in upper case. For
        // example, type code 12 and id "ab12cd" give "LWP12_AB12CD".
        val namedSsid = StringBuilder().append("LWP").append(productType?.code).append(extension).append(deviceId.uppercase()).toString()

        // Start the onboarding
        this.startSetup(namedSsid)
    }

    /**
     * Fetches the access point list once, then loops: it shows the list and waits for
     * onAccessPointResult. A success with data sends the encrypted credentials. A failed send
     * shows the onBoarder's alert, where accepting shows the list again and declining fails. A
     * cancel or missing data fails at once. The returned Intent carries the "ssid" and "password"
     * extras that swapToNetwork reads.
     */
    private fun selectAccessPoint(onBoarder: OnBoarder, qrCode: String, originalSsid: String, onboardingWatch: StopWatch, betasWatch: StopWatch, onError: (String) -> Unit): Intent? {
        Logger.debug(TAG, "Starting Wi-Fi list retrieval")
        var wifiCred: Intent? = null
        val pair = onBoarder.listAccessPoints(onError)
        // The process watch is paused while the user chooses, and resumed on submission, so the
        // time spent choosing is not counted.
        onboardingWatch.pause("Get WiFi list")
        betasWatch.mark("Get WiFi list")
        Logger.debug(TAG, "Starting access point retrieval")
        // Starts access point selection
        var wifiAdded = false

        while (!wifiAdded) {

            this.accessPointResult = SyncResult()
            this.view.showNetworks(pair.data, originalSsid, null)

            val resultStatus = this.accessPointResult?.await()
            wifiCred = this.accessPointResult?.result

            if (resultStatus == SyncResult.Status.SUCCESS && wifiCred != null) {
                onboardingWatch.resume()
                betasWatch.reset()
                wifiAdded = onBoarder.connectEncrypted(wifiCred.getStringExtra("ssid"),
                    wifiCred.getStringExtra("password"), wifiCred.getStringExtra("encryption"), onError)

                if (!wifiAdded) {
                    if (this.view.isDeclined(onBoarder.alert)) {
                        val description = "Onboarding error in send wifi credentials: swap back to home wifi"
                        AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureWifiCancel, mapOf("ERROR" to qrCode))
                        this.onboardingFailed(description, originalSsid, false, onError)
                        return null
                    }
                }
            } else {
                AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureWifiCancel, mapOf("ERROR" to qrCode))
                this.onboardingFailed("Access point list wifi credential selection failed. Bail on onboarding. This should only happen if user clicked cancel. Swap back to home wifi.", originalSsid, false, onError)

                return null
            }
        }

        return wifiCred
    }

    /**
     * Polls discoverDeviceIp until it returns an address, with no fixed limit. Between tries the
     * onBoarder's alert lets the user give up, which reports the failure and returns null.
     */
    private fun waitForDeviceOnNetwork(onBoarder: OnBoarder, qrCode: String, originalSsid: String, onError: (String) -> Unit): String? {
        Logger.debug(TAG, "Confirm device has arrived on selected wifi network")
        var discoveredDeviceIp = onBoarder.discoverDeviceIp()
        while (discoveredDeviceIp == null) {
            if (this.view.isDeclined(onBoarder.alert)) {
                val description = "Onboarding error, cannot discover lighting module: swap back to home wifi"
                AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureOCFDiscovery, mapOf("ERROR" to qrCode))
                this.onboardingFailed(description, originalSsid, false, onError)
                return null
            }
            discoveredDeviceIp = onBoarder.discoverDeviceIp()
        }

        return discoveredDeviceIp
    }

    /**
     * Throws when the QR code maps to no device type. Otherwise it opens the name and icon editor
     * until filterBundle accepts the result. A rejected result shows a name-collision alert: Try
     * again reopens the editor with the same defaults, and anything else closes the screen and
     * returns null.
     */
    private fun prepareSetupBundle(qrCode: String, deviceId: String): Bundle? {
        val modelID = QrUtils.getDeviceTypeFromQr(qrCode)
        val deviceType = DeviceType2.lookup.fromModuleId(qrCode)
        if (deviceType == null) {
            throw Exception("Could not determine product type from QR Code: $qrCode")
        } else {
            // The generated unique name is only the last fallback. A stored name, then a known
            // device's name, take precedence.
            var deviceName = OnBoardingUtils.generateUniqueDeviceName(OnBoardingUtils.getDeviceTypeDisplayName(modelID))
            deviceName = appPreferences.getName(deviceId, null, null, null) ?:
            DeviceManager.getDeviceTypes().find{it.controller?.plainAddress == deviceId.lowercase()}?.name ?:
            deviceName

            // The icon comes from the cache, then from a known device's "deviceIconOn" property,
            // and last from the product code in the QR code.
            var deviceOnIcon = appPreferences.getCachedIconOn(deviceId, null, null)
                ?: DeviceManager.getDeviceTypes().find{it.controller?.plainAddress == deviceId.lowercase()}?.properties?.get("deviceIconOn")

            if (deviceOnIcon == null) {
                deviceOnIcon = getOnIconText(QrUtils.getCodeFromQr(qrCode))
            }

            // Every attempt goes through the editor and then through filterBundle.
            val sendBundle: (String, String) -> Bundle? = { cachedName, cachedIcon ->
                this.sendOnboardingBundle(cachedName, cachedIcon, deviceId, deviceType).let { this.filterBundle(it) }
            }

            do {
                var task: Bundle? = sendBundle(deviceName, deviceOnIcon)
                if (task == null) {
                    val errorBuilder = SyncAlert(
                        titleResId = R.string.amb_onboarding_error_title,
                        messageResId = R.string.amb_device_setup_name_collision,
                        positiveResId = R.string.amb_try_again)
                    if (!this.view.isConfirmed(errorBuilder)) {
                        navigateBack(false)
                        return null
                    }
                } else {
                    return task
                }
            } while (true)
        }
    }

    /**
     * Opens the editor and waits until onInstructionsResult completes bundleResult. The returned
     * bundle may be null.
     */
    private fun sendOnboardingBundle(deviceName: String, deviceOnIcon: String?, macAddress: String, type: DeviceType2?): Bundle? {
        this.bundleResult = SyncResult()
        this.view.showDeviceEdit(deviceName, deviceOnIcon, macAddress, type)
        bundleResult?.await()
        return this.bundleResult?.result
    }

    /**
     * Shows the instructions when settings may be written. Otherwise it requests that permission,
     * and onPermissionsResult shows the instructions later. Both paths wait on instructionsResult.
     * A non-SUCCESS result returns to the scanner, and a "cancel" flag closes the screen. Only
     * true lets setup continue.
     */
    private fun runInstructions(qrCode: String): Boolean {
        this.instructionsResult = SyncResult()

        // Show instructions
        if (this.isReady()) {
            this.view.showInstructions(this.instructions, qrCode)
        } else {
            this.view.requestWriteSettingsPermission()
        }
        // Wait for result
        val instructAwaitResult = this.instructionsResult?.await()
        if (instructAwaitResult != SyncResult.Status.SUCCESS) {
            Logger.debug(TAG, "Instructions canceled, back to the camera")
            this.view.showQrScanner()
            return false
        }
        if (this.instructionsResult?.result?.getBoolean("cancel") == true) {
            navigateBack(false)
            return false
        }
        return true
    }

    /**
     * Passes a bundle through when it carries the "cancel" key, whatever its value, or when the
     * device manager rates its name and MAC address VALID. Any other bundle becomes null, which
     * prepareSetupBundle treats as a name collision.
     */
    private fun filterBundle(bundle: Bundle?) : Bundle? {
        val macAddress = bundle?.getString("macAddress")
        val cancel = bundle?.containsKey("cancel") == true
        val validDevice = deviceManager.getDeviceConfig(null, bundle?.getString("name"), macAddress) == ItemsList.ValidationResult.VALID
        if (cancel || validDevice) {
            return bundle
        }
        return null
    }

    /**
     * Like onQrCodeScanned, this only hands the work to a background thread.
     */
    @Synchronized
    override fun onDevicesAvailable(availableDevices: List<String>) {
        ThreadHelper.runOnBackgroundThread {
            this.connectToWifiList(availableDevices)
        }
    }

    /**
     * RESULT_OK decodes the JSON "productType" extra. Canceled only shows the QR scanner again,
     * and any other code completes the result with FAILURE.
     */
    override fun onProductTypeResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val gson = Gson()
                val json = data?.getStringExtra("productType")
                val obj: DeviceType2? = gson.fromJson(json, DeviceType2::class.java)

                this.productTypeResult?.sendResult(SyncResult.Status.SUCCESS, obj)
            }
            Activity.RESULT_CANCELED -> this.view.showQrScanner()
            else -> this.productTypeResult?.sendResult(SyncResult.Status.FAILURE)
        }
    }

    /**
     * RESULT_OK passes on the "deviceSSID" extra. A cancel only shows the scanner and leaves
     * ssidResult pending, and any other code sends FAILURE.
     */
    override fun onDeviceSsidResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val deviceSsid = data?.getStringExtra("deviceSSID")
                this.ssidResult?.sendResult(SyncResult.Status.SUCCESS, deviceSsid)
            }
            Activity.RESULT_CANCELED -> this.view.showQrScanner()
            else -> this.ssidResult?.sendResult(SyncResult.Status.FAILURE)
        }
    }

    /**
     * Completes bundleResult, which sendOnboardingBundle waits on, and not instructionsResult.
     */
    override fun onInstructionsResult(bundle: Bundle?) {
        this.bundleResult?.sendResult(SyncResult.Status.SUCCESS, bundle)
    }

    /**
     * proceed maps to SUCCESS or FAILURE. The bundle may carry the "cancel" flag that
     * runInstructions checks.
     */
    override fun onInstructionsComplete(proceed: Boolean, bundle: Bundle?) {
        Logger.debug(TAG, "onInstructionsComplete(proceed: $proceed, bundle: $bundle")
        this.instructionsResult?.sendResult(if (proceed) SyncResult.Status.SUCCESS else SyncResult.Status.FAILURE, bundle)
    }

    /**
     * true makes startSetup close the screen as successful, and false sends it back to the
     * scanner.
     */
    override fun setProceedState(proceed: Boolean) {
        this.setupTimer?.sendBooleanResult(proceed)
    }

    /**
     * Only RESULT_OK counts as success. A cancel and any other code send FAILURE, which
     * selectAccessPoint handles as the user bailing out.
     */
    override fun onAccessPointResult(resultCode: Int, data: Intent?) {
        var resultStatus = SyncResult.Status.FAILURE
        when (resultCode) {
            Activity.RESULT_OK -> {
                Logger.verbose(TAG, "Activity results received")
                resultStatus = SyncResult.Status.SUCCESS
            }
            Activity.RESULT_CANCELED -> {
                Logger.error(TAG, "AccessPointActivityReturn() was sent with 'cancelled'")
            }
        }
        this.accessPointResult?.sendResult(resultStatus, data)
    }

    /**
     * Closes the screen without a reset.
     */
    private fun navigateBack(success: Boolean) = navigateBack(success, false)

    /**
     * Every exit through here turns the display state off, stops the plant in the background and
     * ends the activity with the given flags.
     */
    override fun navigateBack(success: Boolean, faceReset: Boolean) {
        this.onBoardingUtils.onDisplayChanged(false)
        ThreadHelper.runOnBackgroundThread { this.plantHolder.stopPlant() }
        this.view.endActivity(success, faceReset)
    }

    /**
     * The results are in the same order as the requested permissions, and checkLocationProviders
     * reads them by index.
     */
    override fun onPermissionsGranted(permissionArray: Array<String>, resultsArray: IntArray) {
        this.permissionResult?.sendResult(SyncResult.Status.SUCCESS, resultsArray)
    }

    /**
     * When the app may not write the system settings, the user can cancel or retry. Retry only
     * asks for the write-settings permission again. Once it is ready, the stored instructions are
     * shown again for the stored code.
     */
    @Synchronized
    override fun onPermissionsResult(permissionArray: Array<String>, resultsArray: IntArray) {
        // The write-settings check runs again on a background thread, because the alert below
        // waits for an answer.
        ThreadHelper.runOnBackgroundThread {
            if (!this.isReady()) {
                Logger.error(TAG, "Failed to obtain needed network required permissions.")
                val errorBuilder = SyncAlert(
                    titleResId = 0,
                    positiveResId = R.string.amb_try_again,
                    negativeResId = R.string.alert_cancel,
                    messageResId = R.string.amb_write_settings_fail,
                    iconResId = R.string.amb_icon_error_solid,
                    showPositive = true
                )
                val wifiRresult = this.view.showAndAwait(errorBuilder)

                if (wifiRresult != null) {
                    when (wifiRresult) {
                        AlertResult.CANCEL,
                        AlertResult.NO -> {
                            // User didn't want permissions granted
                            Logger.debug(TAG, "Canceling onboarding.")
                            this.navigateBack(false)
                        }
                        AlertResult.YES-> {
                            // Request permissions again
                            Logger.debug(TAG, "Requesting network required permissions again.")
                            this.view.requestWriteSettingsPermission()
                        }
                        // LINK only logs, and any other answer leaves the lambda without acting.
                        AlertResult.LINK -> Logger.error(TAG, "Not Implemented")
                        else -> return@runOnBackgroundThread
                    }
                }
            } else {
                // The setup thread is still waiting on instructionsResult, so showing the stored
                // instructions for the stored code lets it continue.
                this.instructions?.let { this.view.showInstructions(it, this.ssid) }
            }
        }
    }

    private fun isReady(): Boolean {
        return this.view.canWriteSettings()
    }

    /**
     * Runs once from start on a background thread. From Android O on, it asks for camera plus
     * coarse and fine location, and before O only for the camera. A denied camera, or both
     * location grants denied, shows an alert and closes the screen. One location grant is enough.
     */
    private fun checkLocationProviders() {
        var grantPermissions: IntArray?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            grantPermissions = this.checkPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            grantPermissions = this.checkPermissions(Manifest.permission.CAMERA)
        }

        // A null result means the permission wait produced no result.
        if (grantPermissions == null) {
            throw RuntimeException("Failed to getPermissions.  grantPermissions cannot be null.")
        }

        // Index 0 is the camera in both branches.
        if (grantPermissions.isNotEmpty() && PackageManager.PERMISSION_DENIED == grantPermissions[0]) {
            val failError = SyncAlert(
                titleResId = R.string.amb_camera_permission_failed_title,
                messageResId = R.string.amb_camera_permission_failed_message,
                positiveResId = R.string.ok
            )
            this.view.showAndAwait(failError)
            this.navigateBack(false)
            return
        } else if (grantPermissions.size >= 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PackageManager.PERMISSION_DENIED == grantPermissions[1] && PackageManager.PERMISSION_DENIED == grantPermissions[2]) {
                val failError = SyncAlert(
                    titleResId = R.string.amb_location_permission_failed_title,
                    messageResId = R.string.amb_location_permission_failed_message,
                    positiveResId = R.string.ok
                )
                this.view.showAndAwait(failError)
                this.navigateBack(false)
                return
            }
        }
        // A null context or a missing manager skips the provider check.
        val locationManager = this.context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        locationManager?.let { mgr ->
            var gpsEnabled = false
            var networkEnabled = false
            // Each provider is checked on its own, so an exception from one does not hide the
            // other.
            try {
                gpsEnabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                Logger.errorWithException(TAG, "Unable to request GPS provider", ex)
            }
            try {
                networkEnabled = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {
                Logger.errorWithException(TAG, "Unable to request Network provider", ex)
            }
            if (!gpsEnabled && !networkEnabled) {
                this.showLocationDisabledAlert()
            }
        }
        this.view.showQrScanner()
    }

    /**
     * Guards against repeat calls. The permission and location checks wait on the user, so they
     * run off the UI thread.
     */
    override fun start() {
        if(this.started) {
            return
        }
        this.started = true
        ThreadHelper.runOnBackgroundThread { this.checkLocationProviders() }
    }

    /**
     * For a supported model, it retries provisionDevice with no fixed limit. Each failure shows
     * the interface's alert, and declining shows a commissioning error notice before failing. An
     * unsupported model returns false without any UI.
     */
    private fun commission(wifiInterface: OnBoarder, deviceIp: String, provisionData: ProvisionData?, qrCode: String, originalSsid: String, onError: (String) -> Unit): Boolean {
        if (wifiInterface.isModelSupported) {
            Logger.debug(TAG, "Starting Commissioning")

            while (!wifiInterface.provisionDevice(deviceIp, provisionData)) {
                if (view.isDeclined(wifiInterface.alert)) {
                    val builder = SyncAlert(
                        titleResId = R.string.amb_attention,
                        messageResId = R.string.amb_onboarding_error_commissioning_to_eliot,
                        negativeResId = R.string.amb_icon_cancel,
                        linkResId = R.string.factory_reset_instructions_pdf_link,
                        iconResId = R.string.amb_icon_information_solid
                    )
                    this.view.isDeclined(builder)
                    val description = "Onboarding error during Eliot commissioning: swap back to home wifi"
                    AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureProvisioning, mapOf("ERROR" to qrCode))
                    this.onboardingFailed(description, originalSsid, false, onError)
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Keeps trying to join the chosen network. When the phone is already on that SSID, the
     * interface's alert decides between retry and failure. When it is on another network, the
     * different-networks dialog decides. A null answer, LINK or any other answer tries again. NO
     * shows a notice and fails.
     */
    private fun swapToNetwork(wifiInterface: OnBoarder, networkCred: Intent, qrCode: String, originalSsid: String, onError: (String) -> Unit): Boolean {
        Logger.debug(TAG, "Automatically swap to selected network")
        val networkSSID = networkCred.getStringExtra("ssid")
        val networkPass = networkCred.getStringExtra("password")

        while (true) {
            if (wifiInterface.connect(networkSSID, networkPass, onError)) {
                return true
            }
            // Different networks may be causing this issue
            if (NetworkHelper.currentSsid == networkSSID) {
                if (this.view.isDeclined(wifiInterface.alert)) {
                    val description = "On-boarding error in swapping to selected network: swap back to home wifi."
                    AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureWifi, mapOf("ERROR" to qrCode))
                    this.onboardingFailed(description,originalSsid, false, onError)
                    return false
                }
            } else {
                // With no answer from the dialog, it goes straight to the next attempt.
                val builder = showDifferentNetworksDialog(networkSSID, NetworkHelper.currentSsid) ?: continue

                when (builder) {
                    // Proceeding opens the Wi-Fi settings and then tries the connection again.
                    AlertResult.YES -> {
                        // User indicates that the devices are on different networks, proceed anyways
                        this.view.openWifiSettings()
                    }
                    AlertResult.NO -> {
                        // User indicates that the devices are on different networks and wants to quit onboarding
                        val differentWifiAlert = SyncAlert(
                            titleResId = R.string.amb_attention,
                            messageResId = R.string.amb_onboarding_error_different_wifi,
                            negativeResId = R.string.amb_icon_cancel,
                            linkResId = R.string.factory_reset_instructions_pdf_link,
                            iconResId = R.string.amb_icon_information_solid
                        )
                        this.view.isDeclined(differentWifiAlert)
                        val description =  "Onboarding error in confirming device on network (different networks detected): swap back to home wifi"
                        AnalyticsReporter.reportWithProperties(Metric.OnBoardingFailureWifiCancel, mapOf("ERROR" to qrCode))
                        this.onboardingFailed(description, originalSsid, false, onError)
                        return false
                    }
                    else -> Unit
                }
            }
        }
    }
}
