package us.bridanix.lighting.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.callback.Callback
import us.bridanix.lighting.cloud2.CloudHelper
import us.bridanix.lighting.data.cloud.DeviceCatalog
import us.bridanix.lighting.cloud2.DocumentType
import us.bridanix.lighting.data.cloud.ServiceCatalog
import us.bridanix.lighting.cloud2.TermsAndConditionsImpl
import us.bridanix.lighting.cloud2.UserManagement
import us.bridanix.lighting.cloud.AppConfigHelper
import us.bridanix.lighting.model.UserLocation
import us.bridanix.lighting.ui.adapters.ExpRowAdapter
import us.bridanix.lighting.ui.dashboard.MainActivity
import us.bridanix.lighting.ui.permissions.ContactSupportFragment
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.AppInitializer
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.cloud2.EliotGroupHelper
import us.bridanix.lighting.util.EliotLoginHelper
import us.bridanix.lighting.util.EliotTokenHelper
import us.bridanix.lighting.util.FileLogger
import us.bridanix.lighting.util.FirmwareVersions
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.Metric
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.ParseCacheHelper
import us.bridanix.lighting.util.PermissionHelper
import us.bridanix.lighting.util.RatingPromptHelper
import us.bridanix.lighting.util.SceneManager
import us.bridanix.lighting.util.StopWatch
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.view.UserProfile
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.view.BaseDevice
import us.bridanix.lighting.view.DashboardController
import us.bridanix.lighting.view.Device
import us.bridanix.lighting.view.MainNavigator

/**
 * Drives the launch: internet check, cache validation, startup, terms, Eliot login, then the
 * discovering steps until handleConnected. Alerts shown with showAlert or confirm wait for the
 * user, so most steps run through ThreadHelper.runInBackground.
 */
class MainActivityPresenter(private val view: MainNavigator) : DashboardController {
    private var onboardingShown = false
    private var adHocMessageShown = false
    private var consentFormsStored = false
    private var outdatedFirmwareShown = false
    private var noInternetAlert: SyncAlert? = null
    private var noPlantAlert: SyncAlert? = null
    private var pendingPermissionResult: BooleanSyncResult? = null
    private var locatingActivityShowing = false
    private var onboardingActivityShowing = false

    private val deviceManager: DeviceManager = view.getDeviceManager()
    private val preferences: AppPreferences = view.getPreferences()
    private val loginHelper: EliotLoginHelper = view.getLoginHelper()
    private val groupHelper: EliotGroupHelper = view.getGroupHelper()
    private val firmwareVersions: FirmwareVersions = view.getFirmwareVersions()
    private val appConfig: AppConfigHelper = view.getAppConfigHelper()
    private val cloudHelper: CloudHelper = view.getCloudHelper()
    private val serviceCatalog: ServiceCatalog = view.getServiceCatalog()
    private val cacheHelper: ParseCacheHelper = view.getCacheHelper()
    private val alertQueue: SyncAlert.Companion = view.getAlertQueue()
    private val tokenHelper: EliotTokenHelper = view.getTokenHelper()
    private val sceneManager: SceneManager = view.getSceneManager()
    private val expRowAdapterPresenter: ExpRowAdapterPresenter = view.findExpRowAdapterPresenter() ?: ExpRowAdapter().getPresenter()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "updateNetworkConnectionStatus" -> {
                    val currentStatus: Boolean = NetworkHelper.isConnected()
                    view.updateNetworkStatus(getNetworkConnectionString(currentStatus), NetworkHelper.networkTypeName(NetworkHelper.currentNetworkType()))
                }
                "presentAppRatingPrompt" -> {
                    RatingPromptHelper.present(this@MainActivityPresenter.view)
                }
                "showCustomerSupport" -> {
                    ContactSupportFragment.newInstance().show(
                        this@MainActivityPresenter.view.getDialogFragmentManager(),
                        "support_fragment"
                    )
                }
            }
        }
    }

    /**
     * The metric depends on whether this is a fresh install. The watch is paused while the terms
     * screen shows, resumed in userTermsAccepted, and stopped in handleConnected.
     */
    private var stopWatch: StopWatch? = if (isFreshInstall()) StopWatch(
        metric = Metric.FreshInstallAppLaunchTime
    ) else StopWatch(metric = Metric.AppLaunchTime)

    override fun onAppClosed() {
        FileLogger.stop()
        handleAppDisconnect()
    }

    /**
     * Syncs the scenes; on failure the user may choose to retry.
     */
    override fun syncScenesWithRetry() : Boolean {
        // Each retry calls this method again, so the result is that of the last attempt.
        var success = syncScenes()

        if (!success) {

            val confirmation = SyncAlert(
                title = R.string.re_sync_scenes,
                message = R.string.re_sync_scenes_message,
                confirmation = R.string.retry,
                denial = R.string.alert_cancel,
                autoClose = true)
            val shouldRetry = confirmation.confirm(this@MainActivityPresenter.view)

            if (shouldRetry) {
                success = syncScenesWithRetry()
            }

        }

        return success
    }

    private fun handleLocating() {
        view.showLocating()
    }

    /**
     * Called to handle the newly created account.
     */
    private fun handleNewAccountSuccess() {
        Logger.debug(TAG, "handleNewAccountSuccess() - user successfully created a new cloud account")

        handleDiscoveringInBackground(true)
    }

    /**
     * Called to handle the initial ramp to begin onboarding.
     */
    private fun handleOnBoarding() {
        view.showOnboarding()
    }

    /**
     * Runs the startup step and then the terms and conditions check.
     */
    private fun handleStartup() {

        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: handleStartup")

        runStartup()
        handleTermsAndConditions()
    }

    /**
     * Verifies that the terms and conditions for the application and cloud connectivity
     * have been accepted by the user.
     */
    private fun handleTermsAndConditions() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: handleTermsAndConditions")

        Logger.debug(TAG, "handleTermsAndConditions() - step 2")

        runTermsAndConditions()
    }

    /**
     * Returns true if this is a fresh installation.
     */
    private fun isFreshInstall(): Boolean {

        val isFirstRun = preferences.isFreshInstall()
        return isFirstRun

    }

    private fun runCheckInternetAvailability() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: runCheckInternetAvailability")

        if ( NetworkHelper.isInternetAvailable() ) {
            // With a valid cache the UI shows at once and startup continues in the background.
            // With an invalid cache the logo stays up and startup runs in the callback.
            cacheHelper.validateCache { valid ->

                if (valid) {

                    setLoadingState(false, true)

                    val sw2 = StopWatch.getTimer()
                    sw2?.time(message = "MainActivityPresenter: valid cache, launching")

                    showConnected()
                    // startup runs in the background here because it can go on to the terms screen
                    // and login.
                    ThreadHelper.runInBackground { handleStartup() }
                }
                else {
                    setLoadingState(true)
                    handleStartup()
                }
            }
        }
        else {
            setLoadingState(true)
            showNoInternetAlert()
        }
    }

    private fun runStartup() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: runStartup")

        Logger.debug(TAG, "handleStartup() - step 1")

        Logger.debug(TAG, "handleStartup() - dismissNoConnectionAlert()")
        dismissNoInternetAlert()
    }

    /**
     * Checks whether the app was relaunched from a killed state, seen as fewer devices than
     * were stored, and restarts the app if so.
     */
    private fun checkForKilledProcess() {

        val devicesStored = AppPreferences.getStoredDeviceCount()

        // With a stored count of 0 the killed-process check never fires.
        val storePossible = (devicesStored > 0)

        val missingDevices = deviceManager.hasMissingDevices()
        // For example, 5 devices stored but 3 endpoints loaded counts as degraded.
        val devicesDegraded = deviceManager.getEndpoints().size < AppPreferences.getStoredDeviceCount()

        if ((missingDevices || devicesDegraded) && storePossible) {
            AnalyticsReporter.trackWithAttributes(Metric.HasKilledProcess, mapOf(Pair("Device Count", AppPreferences.getStoredDeviceCount().toString()), Pair("Endpoint Count", deviceManager.getEndpoints().size.toString())))
            Logger.debug(TAG, "Item List devices have degraded unexpectedly.  App process likely killed.  Refreshing Tokens and Devices.")
            // Resetting the count makes storePossible false until a count is stored again, so the
            // recreated activity does not recreate again on the same mismatch.
            AppPreferences.setStoredDeviceCount(0)

            view.recreateApp()
        }
    }

    /**
     * Shows the terms screen if the terms have not been accepted yet.
     *
     * @return  True if the terms still have to be accepted, false otherwise.
     */
    private fun runTermsAndConditions(): Boolean {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: runTermsAndConditions")

        var shouldHide = true

        // Check if the user has accepted the terms and conditions for the application.
        val acceptedTerms = preferences.isTermsAccepted()

        if (!acceptedTerms) {
            Logger.debug(TAG, "handleTermsAndConditions() - T & C not accepted, show terms screen")

            // Time spent on the terms screen is left out of the launch time.
            stopWatch?.pause()
            shouldHide = false
            view.showTermsScreen()
        } else {
            Logger.debug(TAG, "handleTermsAndConditions() - T & C already accepted")
        }

        // With terms already accepted the flow continues at once. Otherwise it resumes when the
        // terms screen calls userTermsAccepted.
        if (shouldHide) {
            userTermsAccepted(true)
        }

        return !shouldHide
    }

    /**
     * Called when the user accepts or denies the terms and conditions for the application.
     *
     * @param accepted True if the user accepts the terms and conditions, false otherwise.
     */
    private fun runUserTermsAccepted(accepted: Boolean) {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: runUserTermsAccepted")

        preferences.setTermsAccepted(accepted)
        if (accepted) {
            handleEliotLogin()
        } else {
            Logger.debug(TAG, "Terms were not accepted")

            val alert = SyncAlert(
                title = R.string.sync_alert_nocloud_title,
                message = R.string.sync_alert_noterms_message,
                confirmation = R.string.sync_alert_noterms_yesbtn,
                denial = R.string.sync_alert_noterms_nobtn
            )

            val response = view.showAlert(alert)

            // Yes restarts startup, which shows the terms screen again because the refusal was
            // stored. No closes the app.
            if (response) {
                handleStartup()
            } else {
                view.closeApp(false)
            }
        }
    }

    /**
     * Saves the location and blocks until the save has finished.
     */
    private fun saveLocation(gis: UserLocation) : Boolean {

        // A ready plant controller takes the update; otherwise it goes to the service catalog.
        val plant = DeviceManager.instance.getCloudSession().getPlantController()

            val success = BooleanSyncResult()

            val callback = object : Callback<Boolean> {
                override fun onSuccess(item: Boolean?) {
                    // The pending location is cleared only after a successful save.
                    preferences.setPendingLocation(null)
                    AnalyticsReporter.track(Metric.LocationUpdated)

                    success.complete(true)
                }

                override fun onError(throwable: Throwable) {
                    success.complete(false)
                }
            }

            if (plant != null && plant.isReady()) {
                plant.updateLocation(gis, callback)
            }
            else {
                serviceCatalog.updateLocation(gis, callback)
            }

        // Blocks the calling thread until either callback completes the result.
        return success.await()
    }

    /**
     * Shows the loaded UI and checks that the app is not in a broken state.
     */
    private fun showConnected() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: showConnected")

        setLoadingState(false, true)

        try {
            Logger.info(TAG, "showConnected()")
            // An IllegalStateException is only logged and does not stop the launch.
            checkForBrokenState()
        } catch (e: IllegalStateException) {
            Logger.error(TAG, "Bad state reached in MainActivity", e)
        }

    }

    /**
     * Performs a double check on the app state to make sure everything looks okay.  If not, try to recover.
     */
    private fun checkForBrokenState() {

        Logger.debug(TAG, "Checking for Broken State")

        val itemListFragment: PresenterBinder? = getPresenterBinder()
        // A missing binder counts as broken, the same as one that reports isBroken.
        if (itemListFragment == null || itemListFragment.isBroken()) {
            AnalyticsReporter.track(Metric.BrokenState)

            view.recreateApp()
        }
    }

    /**
     * Shows an alert telling the user that no plant is available, then checks the internet
     * availability again.
     */
    fun showNoPlantAlert() {
        Logger.info(TAG, "showNoPlantAlert()")
        // Only one no-plant alert at a time.
        if (noPlantAlert != null) {
            Logger.warn(TAG, "showNoPlantAlert() called, but already showing")
            return
        }
        noPlantAlert = SyncAlert(
            title = R.string.sync_alert_no_plant_title,
            message = R.string.sync_alert_no_plant_message,
            confirmation = R.string.ok,
            autoClose = true
        )

        ThreadHelper.runInBackground {
            Logger.info(TAG, "showNoPlantAlert() - calling display")
            view.showAlert(noPlantAlert)
            runCheckInternetAvailability()
            // Cleared only after the recheck returns; until then a further call just logs a
            // warning.
            noPlantAlert = null
        }
    }

    /**
     * Completes the pending permission result, or requests the permission (request code 1).
     */
    private fun checkPermission(permission: String) {

        val hasPermission = PermissionHelper.checkPermission(this@MainActivityPresenter.view, permission)

        when (hasPermission) {

            PermissionHelper.PermissionStatus.GRANTED -> {
                // With no pending result there is nothing to complete. NEVER completes with false
                // without asking the user.
                val result = getPermissionResult() ?: return
                result.complete(true)
            }

            PermissionHelper.PermissionStatus.NEVER -> {
                val result = getPermissionResult() ?: return
                result.complete(false)
            }

            PermissionHelper.PermissionStatus.DENIED, PermissionHelper.PermissionStatus.NEED -> {
                // The answer arrives in onRequestPermissionsResult under request code 1, which
                // completes the pending result.
                this@MainActivityPresenter.view.requestPermission(permission, 1)
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun handleAdHocMessage(message: String) {

        Logger.debug(TAG, "handleAdHocMessage() - step 7")

        val alert = SyncAlert(
            title = R.string.amb_message,
            message = message,
            confirmation = R.string.ok,
            icon = R.string.amb_icon_information_solid
        )

        val check = view.showAlert(alert)

        // Only a confirmed alert continues the launch here.
        if (check) {
            adHocMessageComplete()
        }

    }

    private fun handleConnected() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: handleConnected")

        Logger.debug(TAG, "handleConnected() - step 10 (final step)")

        // The cloud connect and showConnected each run on their own thread. The view updates below
        // do not wait for them.
        ThreadHelper.runInBackground { deviceManager.getCloudSession().connect() }

        ThreadHelper.runInBackground { showConnected() }

        view.onConnected()

        view.refreshTabs()

        alertQueue.showPending(this@MainActivityPresenter.view)

        // stop the timer
        stopWatch?.stop()
        // Cleared so that a later handleConnected call in the same launch does not stop the watch
        // again.
        stopWatch = null

    }

    /**
     * Runs the first step of the launch sequence that is still pending.
     *
     * @param onBoardComplete  True to wait (with the user's consent) for the cloud update first.
     */
    private fun handleDiscovering(onBoardComplete: Boolean) {

        if (onBoardComplete) {

            // Loops until the cloud update is complete, asking the user on each pass. Declining
            // returns without reaching handleConnected from this call.
            while (!deviceManager.isCloudUpdateComplete()) {
                Logger.warn(TAG, "Cloud update has not been completed")

                val alert = SyncAlert(
                    title = R.string.sync_alert_nocloud_title,
                    message = R.string.sync_alert_nocloud_message,
                    confirmation = R.string.sync_alert_nocloud_yesbtn,
                    denial = R.string.sync_alert_nocloud_nobtn
                )

                val response = view.showAlert(alert)

                if (!response) {
                    return
                }
            }
        }

        val device = DeviceManager.getCurrentDevice()

        val location = device?.location

        val guideItems = firmwareVersions.outdatedDevices()

        // Only the first pending step runs per pass. Locating comes back through
        // userCompletedLocating, the ad hoc message through adHocMessageComplete and onboarding
        // through result code 4; each calls handleDiscoveringInBackground, which runs this method
        // again. The shown flags keep the ad hoc message, onboarding and the firmware alert to
        // once per presenter.
        when {
            device == null -> {
                // location is not set

                Logger.debug(TAG, "Locating has not been completed - handleLocating()")
                handleLocating()

            }
            !device.isLocationMigrated() && location != null -> {
                // location is set but not migrated yet
                Logger.debug(TAG, "Location migration has not been completed - userCompletedLocating()")

                userCompletedLocating(location)
            }
            appConfig.hasAdHocMessage() && !adHocMessageShown -> {
                // ad hoc message is available
                Logger.debug(TAG, "Displaying Ad Hoc Message: \"${appConfig.getAdHocMessage()}\"")
                adHocMessageShown = true
                // The flag is set before the alert so a later pass skips the message.
                handleAdHocMessage(appConfig.getAdHocMessage())
            }
            deviceManager.getEndpoints().isEmpty() && !onboardingShown && !cloudHelper.hasDevices() -> {
                // onboarding has not been completed
                Logger.debug(TAG, "OnBoarding has not been completed - handleOnBoarding()")

                onboardingShown = true
                handleOnBoarding()
            }

            else -> {
                if (guideItems.isNotEmpty() && !outdatedFirmwareShown) {
                    outdatedFirmwareShown = true
                    handleOutdatedFirmware(guideItems)
                } else {
                    Logger.debug(TAG, "All steps have been completed - handleConnected()")
                }

                // handleConnected also runs after the firmware alert is queued; that alert is
                // shown on a background thread.
                handleConnected()
            }
        }

    }

    /**
     * Validates the cache in the background, and runs the remaining launch steps on a
     * background thread.
     *
     * @param isFromOnboarding True to wait for the cloud update before the remaining steps.
     */
    private fun handleDiscoveringInBackground(isFromOnboarding: Boolean) {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: handleDiscoveringInBackground")

        Logger.debug(TAG, "handleDiscoveringInBackground() - step 5")
        // The validateCache callback calls handleConnected on its own, apart from the discovering
        // pass started below. handleConnected can therefore run here and again at the end of
        // handleDiscovering.
        cacheHelper.validateCache { _ ->
            handleConnected()
        }

        ThreadHelper.runInBackground { handleDiscovering(isFromOnboarding) }
    }

    /**
     * Called to handle the logging into the Eliot cloud.
     */
    private fun handleEliotLogin() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: handleEliotLogin")

        Logger.debug(TAG, "handleEliotLogin() - step 5")

        Logger.debug(TAG, "handleEliotLogin() - current network type is: " + NetworkHelper.networkTypeName(NetworkHelper.currentNetworkType()))

        // Check if we have a valid persisted tokens.
        val hasTokens = loginHelper.loginWithSavedTokens()
        if ( hasTokens ) {
            Logger.debug(TAG, "handleEliotLogin() - Logged in using saved tokens")
            // A login with saved tokens does not count as coming from the login screen.
            eliotCloudLoginComplete(true, false)
        } else {
            cacheHelper.clear()
            Logger.debug(TAG, "handleEliotLogin() - No valid tokens, start EliotLoginActivity")
            view.startEliotLogin()
        }
    }

    /**
     * Starts the Eliot logout.
     */
    private fun handleEliotLogout() {
        Logger.debug(TAG, "handleEliotLogout()")

        view.startEliotLogout()
    }

    /**
     * Continues with the cached data: connects if there are plants, otherwise tells the user
     * that no plant is available.
     */
    fun proceedOffline() {
        cacheHelper.validateCache { _ ->
            val plants = cacheHelper.getCachedPlants()
            // Null or empty cached plants lead to the no-plant alert.
            if (plants?.any() == true) {
                handleConnected()
            } else {
                showNoPlantAlert()
            }
        }
    }

    fun locatingRequested() {
        Logger.debug(TAG, "locatingRequested()")

        ThreadHelper.runInBackground { handleLocating() }
    }

    fun syncScenes(): Boolean {
        return sceneManager.syncScenes()
    }

    fun setPermissionResult(result: BooleanSyncResult) {
        pendingPermissionResult = result
    }

    /**
     * When this method is called, it switches the app state to report the failure to connect to the
     * cloud presenting an alert to the user.  The user may identify how the app should proceed at
     * this point (dismiss and continue, or proceed to the settings screen.
     */
    fun showNoInternetAlert() {
        Logger.info(TAG, "showNoInternetAlert()")
        if (noInternetAlert != null) {
            Logger.warn(TAG, "showNoInternetAlert() called, but already showing")
            return
        }
        noInternetAlert = SyncAlert(
            title = R.string.sync_alert_nointernet_title,
            message = R.string.sync_alert_nointernet_message,
            confirmation = R.string.sync_alert_nointernet_proceed,
            link = R.string.sync_alert_nointernet_go_to_settings,
            autoClose = true
        )

        ThreadHelper.runInBackground {
            Logger.info(TAG, "showNoInternetAlert() - calling display")
            // MainActivity is brought to the front before the alert is displayed on it.
            val intent = view.createIntent(MainActivity::class.java)
            val activity = view as MainActivity
            intent?.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            activity.startActivity(intent)
            val button = view.displayAlert(noInternetAlert)
            if (button != null) {
                when (button) {
                    // The Wi-Fi settings use request code 1, whose result calls start() to check
                    // the internet again.
                    SyncAlert.AlertResult.LINK -> {
                        Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                            flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        }.also { intent ->
                            activity.startActivityForResult(intent, 1)
                        }
                    }
                    // Proceed continues with the cached data.
                    SyncAlert.AlertResult.YES -> {
                        proceedOffline()
                    }
                    else -> {
                        dismissNoInternetAlert()
                    }
                }
            } else {
                dismissNoInternetAlert()
            }
            // Cleared after the chosen action, so a new alert can be shown later.
            noInternetAlert = null
        }
    }

    fun start() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: start")

        checkInternetAvailability()
    }

    fun userCompletedAdvancedSettings() {
        Logger.debug(TAG, "userCompletedAdvancedSettings")
    }

    /**
     * Saves the location, asking the user to retry on failure, and continues the launch.
     */
    fun userCompletedLocating(location: UserLocation) {
        Logger.debug(TAG, "userCompletedLocating()")

        ThreadHelper.runInBackground {
            // Retries for as long as the user agrees; declining closes the app without continuing
            // the launch.
            while (!saveLocation(location)) {
                Logger.warn(TAG, "Locating failure")

                val retry = SyncAlert(
                    title = R.string.sync_alert_locationsaveerror_title,
                    message = R.string.sync_alert_locationsaveerror_message,
                    confirmation = R.string.sync_alert_locationsaveerror_yesbtn,
                    denial = R.string.sync_alert_locationsaveerror_nobtn
                ).confirm(view)

                if (!retry) {
                    view.closeApp(false)
                    return@runInBackground
                }
            }
            handleDiscoveringInBackground(false)
        }
    }

    fun userIsDoneWithOnboarding(done: Boolean) {
        Logger.debug(TAG, "userIsDoneWithOnboarding()")

        handleDiscoveringInBackground(true)
    }

    override fun onCreate() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: onCreate")

        AnalyticsReporter.onAppCreated()

        val tab = getSelectedTab()
        AnalyticsReporter.track(
            when (tab) {
                1 -> Metric.DeviceListScreenDisplayed
                2 -> Metric.GroupListScreenDisplayed
                3 -> Metric.SceneListScreenDisplayed
                else -> Metric.FavoritesScreenDisplayed
            }
        )
    }

    override fun onStart() {
        val filter = IntentFilter()
        filter.addAction("updateNetworkConnectionStatus")
        filter.addAction("presentAppRatingPrompt")
        filter.addAction("showCustomerSupport")
        // Registered in onStart and unregistered in onStop, so these broadcasts are handled only
        // while the activity is started.
        LocalBroadcastManager.getInstance(Application.appContext()).registerReceiver(receiver, filter)

        val networkFilter = IntentFilter()
        networkFilter.addAction("android.net.wifi.STATE_CHANGE")
        LocalBroadcastManager.getInstance(Application.appContext()).registerReceiver(NetworkHelper, networkFilter)

        ThreadHelper.runInBackground {
            RatingPromptHelper.onAppLaunched()
            SyncAlert.showPending(view)
        }

        checkForKilledProcess()
        // A new result is set before the permission check so that the check and the waiter below
        // share this start's result.
        setPermissionResult(BooleanSyncResult())
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        AppInitializer.initialize(Application.appContext())

        ThreadHelper.runInBackground {
            // waits for the storage permission result before starting the file logger
            val result = getPermissionResult()
            // The file logger starts only once the permission is answered, and is off when denied
            // or when no result is set. The launch sequence starts after it.
            FileLogger.start(result?.await() ?: false)
            start()
        }
    }

    override fun isOnline(): Boolean {
        return NetworkHelper.isOnline()
    }

    /**
     * Request codes: 1 Wi-Fi settings, 3 Eliot login, 4 onboarding, 5 advanced settings,
     * 6 locating, 8 Eliot logout.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                start()
            }
            8 -> {
                view.setLoginInProgress(false)
                view.onLoggedOut()

                eliotCloudLogoutComplete(view.getResultOk() == resultCode)

                Logger.debug(TAG, "Received activity result for Eliot Logout")
            }
            3 -> {
                view.setLoginInProgress(false)

                eliotCloudLoginComplete(view.getResultOk() == resultCode, true)

                Logger.debug(TAG, "Received activity result for Eliot Login")
            }
            4 -> {
                setOnboardingShowing(false)

                userIsDoneWithOnboarding(view.getResultOk() == resultCode)

                if (data != null) {
                    if (data.getBooleanExtra("contactSupport", false)) {
                        view.showContactSupport()
                    }
                }
            }
            5 -> {
                userCompletedAdvancedSettings()
            }
            6 -> {
                setLocatingShowing(false)

                if (view.getResultOk() == resultCode) {
                    val location = data?.getParcelableExtra<UserLocation>("location")

                    if (location != null) {
                        userCompletedLocating(location)
                    } else {
                        // An OK result without a location in the bundle throws.
                        throw RuntimeException("Failed to get location from bundle.")
                    }
                }
            }
            else -> {
                Logger.debug(TAG, "Unhandled Activity request code : $requestCode")
            }
        }
    }

    /**
     * Returns the stored tab, or a default one depending on whether onboarding was shown.
     *
     * @return      Returns the current screen state.
     */
    override fun getSelectedTab(): Int {

        // get the tab from storage
        val position = preferences.getSelectedTab()

        // With no stored tab, 1 is used if onboarding was shown in this session, otherwise 0.
        // onCreate reports 0 and any tab other than 1 to 3 as the favorites screen.
        return position ?: if (onboardingShown) 1 else 0
    }

    fun adHocMessageComplete() {
        Logger.debug(TAG, "adHocMessageComplete()")

        handleDiscoveringInBackground(false)
        // The message is cleared and saved so it is not shown on a later launch.
        appConfig.clearAdHocMessage()
        appConfig.save()
    }

    /**
     * Returns true if the user account is loaded; otherwise tells the user that it is still
     * loading, starts again and returns false.
     */
    override fun ensureUserLoaded(): Boolean {
        // Without a current device this returns false at once. The alert and the restart of the
        // launch run in the background.
        if (DeviceManager.getCurrentDevice() == null) {
            ThreadHelper.runInBackground {
                groupHelper.sendBroadcast(Intent("ocgDeviceListRefreshing"))

                val refreshingAlert = SyncAlert(
                    title = R.string.sync_alert_loading_user_account_title,
                    message = R.string.sync_alert_loading_user_account_message,
                    confirmation = R.string.ok,
                    icon = R.string.amb_icon_information_solid
                )

                view.displayAlert(refreshingAlert)

                start()

            }

            return false
        }

        return true
    }

    override fun collapseMenu() {
        getExpRowAdapterPresenter().collapse()
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(Application.appContext()).unregisterReceiver(NetworkHelper)

        LocalBroadcastManager.getInstance(Application.appContext()).unregisterReceiver(receiver)
    }

    /**
     * Proceeds to continue asking for terms and conditions based on the pass or failure state
     * of the command.
     * @param accepted      True if the user accepted the terms and conditions, false otherwise.
     */
    override fun userTermsAccepted(accepted: Boolean) {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: userTermsAccepted")

        stopWatch?.resume()

        ThreadHelper.runInBackground { runUserTermsAccepted(accepted) }
    }

    fun handleAppDisconnect() {}

    override fun showUserName() {
        view.showUserName(EliotTokenHelper.getUserName())
    }

    /**
     * Hides the NoInternet alert, if it is visible.  It will perform no action if called when
     * the NoInternet alert is not being shown.
     */
    fun dismissNoInternetAlert() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: dismissNoInternetAlert")

        Logger.info(TAG, "dismissNoInternetAlert()")
        if (noInternetAlert != null) {
            Logger.info(TAG, "dismissing...")
            view.dismissAlert(noInternetAlert)
            noInternetAlert = null
        }
    }

    /**
     * Returns the display name of the time zone of the user's location.
     */
    override fun getTimezoneName(): String {
        return UserProfile.timezoneName(getDevice()?.location?.timezoneId)
    }

    /**
     * Called to retrieve the version name of the app.
     *
     * @return          Returns the version name, or null if it cannot be found.
     */
    override fun getVersionName(): String? {
        return try {
            view.getPackageInfo().versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(TAG, "Failed to get app version name", e)

            null
        }
    }

    /**
     * Asks the user to confirm the logout and logs out if confirmed.
     */
    override fun logoutRequested() {
        ThreadHelper.runInBackground {
            val shouldLogout = SyncAlert(
                title = R.string.amb_logout_title,
                message = R.string.amb_logout_confirm,
                confirmation = R.string.amb_icon_check,
                denial = R.string.amb_icon_cancel,
                icon = R.string.amb_icon_help
            )
                .confirm(view)

            if (shouldLogout) {
                handleEliotLogout()
            }
        }
    }

    /**
     * Called to continue the launch after the Eliot cloud login attempt.  A new user account
     * gets its consent forms stored.  A failed login starts over.
     *
     * @param success           True if the login was successful, false otherwise
     * @param fromLoginScreen   True if the result comes from the login screen
     */
    fun eliotCloudLoginComplete(success: Boolean, fromLoginScreen: Boolean) {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: eliotCloudLoginComplete")

        Logger.debug(TAG, "eliotCloudLoginComplete() - step 6")

        Logger.debug(TAG, "eliotCloudLoginComplete() $success : $fromLoginScreen")

        ThreadHelper.runInBackground {
            val networkState = getNetworkConnectionString(true)
            view.updateNetworkStatus(networkState, NetworkHelper.networkTypeName(NetworkHelper.currentNetworkType()))

            when {
                success -> {
                    // login successful
                    if (fromLoginScreen) {
                        // Logins from the login screen skip the consent block below and go
                        // straight to discovering.
                        handleNewAccountSuccess()
                    } else {
                        val isNewUser = tokenHelper.isNewUser()

                        // The flag keeps the consent forms to one attempt per presenter. It is set
                        // before the token check, so a missing token does not lead to another
                        // attempt.
                        if (isNewUser && !consentFormsStored) {
                            Logger.debug(TAG, "New user account detected: storing all consent forms")

                            consentFormsStored = true

                            val hasToken = tokenHelper.hasAuthToken()

                            if (hasToken) {

                                // Pending actions run before the consents are stored. Each failure
                                // is only logged and the launch continues.
                                val unloadedActions = UserManagement.executePendingActions()
                                if (unloadedActions.isError()) {
                                    Logger.warn(TAG, "Unable to execute pending actions")
                                }

                                val termsStore = TermsAndConditionsImpl.storeConsent(DocumentType.TERMS_OF_USE)
                                if (termsStore.isError()) {
                                    Logger.warn(TAG, "Unable to store Terms of Use consent")
                                }

                                val privacyStore = TermsAndConditionsImpl.storeConsent(DocumentType.PRIVACY_POLICY)
                                if (privacyStore.isError()) {
                                    Logger.warn(TAG, "Unable to store Privacy consent")
                                }

                            } else {
                                Logger.warn(TAG, "Unable to retrieve auth token")
                            }

                        }
                        handleDiscoveringInBackground(true)
                    }
                }
                else -> {
                    // login failed
                    handleStartup()
                }
            }
        }
    }

    override fun getOwnerEmail(): String? {
        val fullName = getDevice()?.ownerEmail

        // With no current device or no owner email, the not-logged-in text is returned.
        return fullName ?: AppResources.getString(R.string.settings_not_logged_in)
    }

    fun eliotCloudLogoutComplete(success: Boolean) {
        ThreadHelper.runInBackground {
            // Both calls run on the same background thread, so the session disconnects only after
            // handleStartup returns.
            handleStartup()
            deviceManager.getCloudSession().disconnect()
        }
    }

    override fun addLocationExtra(intent: Intent): Intent {
        val device = getDevice()
        val hasLocation = device != null

        if (hasLocation) {
            // The extra is added only when there is a current device, and its location may still
            // be null.
            intent.putExtra("location", getGis())
        }
        return intent
    }

    override fun toggleSetup() {

        val isShowing = view.isSetupShowing()

        if (isShowing) {
            view.closeSetup(true)
        } else {
            view.openSetup()
        }
    }

    /**
     * Returns the current device or null from the DeviceManager.
     */
    fun getDevice(): Device? {

        return DeviceManager.getCurrentDevice()
    }

    override fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty grantResults array counts as denied.
                val isGranted: Boolean = grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                val result = getPermissionResult()
                result?.complete(isGranted)
            }
        }
    }

    override fun isOnboardingShowing(): Boolean {
        return onboardingActivityShowing
    }

    fun getGis(): UserLocation? {
        val device = getDevice()
        val location: UserLocation? = device?.location
        return location
    }

    override fun getExpRowAdapterPresenter(): ExpRowAdapterPresenter = expRowAdapterPresenter

    override fun refreshRequested() {

        if (isOnline()) {
            if (ensureUserLoaded()) {
                view.refresh()
            }
        }
        else {
            view.showOffline()
        }
    }

    fun getPermissionResult(): BooleanSyncResult? {

        return pendingPermissionResult
    }

    /**
     * Warns the user about the use of the location and starts locating if the user agrees.
     */
    override fun onLocationSelected() {

        val alert = SyncAlert(
            title = R.string.location_warning_title,
            message = R.string.location_warning,
            confirmation = R.string.amb_icon_check,
            denial = R.string.amb_icon_cancel,
            icon = R.string.amb_icon_help
        )
        val check = view.showAlert(alert)

        if (check) {
            locatingRequested()
        }
    }

    override fun setOnboardingShowing(showing: Boolean) {
        onboardingActivityShowing = showing
    }

    override fun isLocatingShowing(): Boolean {
        return locatingActivityShowing
    }

    override fun setLocatingShowing(showing: Boolean) {
        locatingActivityShowing = showing
    }

    override fun getDeviceCount(): Int {

        val data = DeviceCatalog.getDevices()

        val library = data.data

        // Returns 0 when the catalog has no device data.
        return library?.size ?: 0
    }

    override fun setLoadingState(showLogo: Boolean, showProgress: Boolean) {
        view.setLogoVisible(showLogo)

        val pb = getPresenterBinder()
        // The binder may be missing early in the launch; then only the logo visibility changes.
        pb?.setProgressVisible(showProgress)

    }

    private fun checkInternetAvailability() {
        val sw = StopWatch.getTimer()
        sw?.time(message = "MainActivityPresenter: checkInternetAvailability")

        ThreadHelper.runInBackground { runCheckInternetAvailability() }
    }

    /**
     * Lists the devices with outdated firmware.  If the user dismisses the alert, a second alert
     * asks to confirm; declining it shows the first alert again.
     */
    private fun showOutdatedFirmwareAlert(list: List<BaseDevice>) {
        val message = AppResources.formatString(
            R.string.sync_alert_outdated_firmware_message,
            list.joinToString("<br>") { it.name }
        )

        val alert = SyncAlert(
            title = R.string.uh_oh,
            message = message ?: "",
            confirmation = R.string.ok,
            icon = R.string.amb_icon_warning_solid,
            autoClose = true
        )

        alertQueue.enqueue(alert, { dismissed ->
            if (dismissed) {
                val cancelAlert = SyncAlert(
                    title = R.string.amb_attention,
                    message = R.string.amb_outdated_fw_cancel_message,
                    confirmation = R.string.ok,
                    icon = R.string.amb_icon_information_solid,
                    autoClose = true
                )
                // Declining the cancel alert queues the outdated firmware alert again, so the two
                // repeat until the cancel is confirmed.
                alertQueue.enqueue(cancelAlert, { cancelConfirmed ->
                    if (!cancelConfirmed) {
                        handleOutdatedFirmware(list)
                    } else {
                        Logger.debug(TAG, "Cancelling Sync Alert for outdated FW devices.")
                    }
                }, 1)
            }
        })
        // Queued alerts are shown right away on this background thread.
        alertQueue.showPending(view)
    }

    private fun handleOutdatedFirmware(list: List<BaseDevice>) {
        ThreadHelper.runInBackground { showOutdatedFirmwareAlert(list) }
    }

    private fun getNetworkConnectionString(connectionStatus: Boolean): String {

        val connectedStatus = if (connectionStatus) {

            AppResources.getString(R.string.settings_network_connection_connected)
        } else {

            AppResources.getString(R.string.settings_network_connection_disconnected)
        }

        // Falls back to an empty string when the resource lookup returns null.
        return connectedStatus ?: ""
    }

    /**
     * Returns the presenter binder as the current topmost fragment implements.  This should only
     * ever be used to verify the existence of this fragment after a reconstruction from a
     * partially destroyed app state.
     *
     * @return  topmost fragment of the tab currently showing.
     */
    private fun getPresenterBinder(): PresenterBinder? {

        return view.getPresenterBinder()
    }

    companion object {
        private val TAG: String = MainActivityPresenter::class.java.simpleName
    }
}
