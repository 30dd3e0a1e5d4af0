/*
 * Runs the launch sequence and lifecycle of the main screen for a MainNavigator view. onStart
 * registers broadcast receivers and requests the storage permission; a background task waits for
 * that answer, starts the file logger and calls start. From there the chain runs
 * runCheckInternetAvailability, handleStartup, runTermsAndConditions, handleEliotLogin and
 * eliotCloudLoginComplete, after which handleDiscovering picks the first pending step. Screens
 * started along the way report back through onActivityResult, which re-enters the chain. Flags
 * such as onboardingShown and adHocMessageShown stop handleDiscovering branches from firing twice
 * per presenter instance, and the alert fields keep a second copy of the same alert from opening.
 */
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
import us.bridanix.lighting.cloud2.ServiceCatalogImpl
import us.bridanix.lighting.cloud2.TermsAndConditionsImpl
import us.bridanix.lighting.cloud2.UserManagement
import us.bridanix.lighting.cloud.AppConfigHelper
import us.bridanix.lighting.model.UserLocation
import us.bridanix.lighting.ui.adapters.ExpRowAdapter
import us.bridanix.lighting.ui.dashboard.MainActivity
import us.bridanix.lighting.ui.permissions.SupportFragment
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.PreferenceUtils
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
import us.bridanix.lighting.util.OnboardingController
import us.bridanix.lighting.util.PlantHolder
import us.bridanix.lighting.util.LocalBroadcastHelper
import us.bridanix.lighting.util.LocationHelper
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
 * user, so most steps run through ThreadHelper.runOnBackgroundThread.
 */
class MainActivityPresenter(private val view: MainNavigator) : DashboardController {
    /**
     * Set just before the onboarding screen opens so later passes through handleDiscovering skip
     * that branch; getSelectedTab also reads it, defaulting to tab 1 instead of 0 once onboarding
     * was shown.
     */
    private var onboardingShown = false
    /**
     * Set before the ad hoc alert is shown, because adHocMessageComplete runs handleDiscovering
     * again and the same message would otherwise match the same branch.
     */
    private var adHocMessageShown = false
    /**
     * Set before consent storage starts, so a second saved-token login handled by this presenter
     * skips the pending actions and consent calls.
     */
    private var consentFormsStored = false
    /**
     * Set in handleDiscovering before handleOutdatedFirmware; the re-show from the alert callback
     * in showOutdatedFirmwareAlert does not check it.
     */
    private var outdatedFirmwareShown = false
    /**
     * Non-null while the no-internet alert is up; showNoInternetAlert returns early when it is
     * set, and it is cleared after the user's choice or in dismissNoInternetAlert.
     */
    private var noInternetAlert: SyncAlert? = null
    /**
     * Same re-entry guard as noInternetAlert, cleared only after the user confirms and the
     * internet check has run again.
     */
    private var noPlantAlert: SyncAlert? = null
    /**
     * Replaced with a fresh instance in every onStart; checkPermission or
     * onRequestPermissionsResult completes it, and the background task in onStart waits on it.
     */
    private var pendingPermissionResult: BooleanSyncResult? = null
    /**
     * Written through setLocatingShowing, and set to false when the locating result (code 6) comes
     * back.
     */
    private var locatingActivityShowing = false
    /**
     * Written through setOnboardingShowing, and set to false when the onboarding result (code 4)
     * comes back.
     */
    private var onboardingActivityShowing = false

    /**
     * Collaborators are taken from the view once, during construction; property initializers run
     * in declaration order, so each one is available to the initializers below it.
     */
    private val deviceManager: DeviceManager = view.getDeviceManager()
    private val preferences: AppPreferences = view.getAppPreferences()
    private val loginHelper: EliotLoginHelper = view.getEliotLoginHelper()
    private val groupHelper: EliotGroupHelper = view.getEliotGroupHelper()
    private val firmwareVersions: FirmwareVersions = view.getFirmwareVersions()
    private val appConfig: AppConfigHelper = view.getAppConfigHelper()
    private val cloudHelper: CloudHelper = view.getCloudHelper()
    private val serviceCatalog: ServiceCatalog = ServiceCatalogImpl.instance
    private val cacheHelper: ParseCacheHelper = view.getParseCacheHelper()
    private val alertQueue: SyncAlert.Companion = view.getSyncAlertCompanion()
    private val tokenHelper: EliotTokenHelper = view.getEliotTokenHelper()
    private val sceneManager: SceneManager = view.getSceneManager()
    /**
     * When the view has no dashboard adapter, a new ExpRowAdapter is created just to borrow its
     * rowManager.
     */
    private val expRowAdapterPresenter: ExpRowAdapterPresenter = view.getDashboardAdapter() ?: ExpRowAdapter().rowManager

    /**
     * Handles the three local actions registered in onStart; any other action falls through the
     * when and is ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "updateNetworkConnectionStatus" -> {
                    // Reads the current state rather than trusting the intent, so the shown state
                    // matches the moment of delivery.
                    val currentStatus: Boolean = NetworkHelper.isConnected()
                    view.showNetworkState(getNetworkConnectionString(currentStatus), NetworkHelper.networkTypeName(NetworkHelper.currentNetworkType()))
                }
                "presentAppRatingPrompt" -> {
                    // The receiver's own this is the BroadcastReceiver, so the outer presenter's
                    // view is qualified explicitly.
                    OnboardingController.INSTANCE.showPendingAlertIn(this@MainActivityPresenter.view)
                }
                "showCustomerSupport" -> {
                    // Shows the support dialog on the activity's fragment manager under the tag
                    // "support_fragment".
                    SupportFragment.newInstance().show(
                        this@MainActivityPresenter.view.getActivityFragmentManager(),
                        "support_fragment"
                    )
                }
            }
        }
    }

    /**
     * Picks the launch metric at construction time; isFreshInstall can read preferences because
     * that property is initialized above this one. The watch is paused while the terms screen is
     * open, resumed in userTermsAccepted, and stopped and nulled in handleConnected.
     */
    private var stopWatch: StopWatch? = if (isFreshInstall()) StopWatch(
        metric = Metric.FreshInstallAppLaunchTime
    ) else StopWatch(metric = Metric.AppLaunchTime)

    /**
     * handleAppDisconnect has an empty body, so stopping the file logger is the only effect.
     */
    override fun onAppClosed() {
        FileLogger.stop()
        handleAppDisconnect()
    }

    /**
     * Syncs the scenes; on failure the user may choose to retry.
     */
    override fun syncScenesWithRetry() : Boolean {
        // Returns true as soon as one sync succeeds. Each failure asks the user; a retry recurses,
        // so the count of failed attempts is bounded only by the user's choice. For example, fail,
        // retry, succeed returns true; fail, cancel returns false.
        var success = syncScenes()

        if (!success) {

            val confirmation = SyncAlert(
                titleResId = R.string.re_sync_scenes,
                messageResId = R.string.re_sync_scenes_message,
                positiveResId = R.string.retry,
                negativeResId = R.string.alert_cancel,
                showPositive = true)
            // The presenter is passed as the view so the alert opens on the main screen and the
            // answer comes back as a Boolean.
            val shouldRetry = confirmation.isViewConfirmed(this@MainActivityPresenter.view)

            if (shouldRetry) {
                success = syncScenesWithRetry()
            }

        }

        return success
    }

    private fun handleLocating() {
        // Opens the locating screen, whose result comes back through onActivityResult with code 6.
        view.showLocating()
    }

    /**
     * Called to handle the newly created account.
     */
    private fun handleNewAccountSuccess() {
        Logger.debug(TAG, "handleNewAccountSuccess() - user successfully created a new cloud account")

        // Passing true makes handleDiscovering wait for deviceManager.updateWithLocal before
        // choosing the next step.
        handleDiscoveringInBackground(true)
    }

    /**
     * Called to handle the initial ramp to begin onboarding.
     */
    private fun handleOnBoarding() {
        view.showOnBoarding()
    }

    /**
     * Runs the startup step and then the terms and conditions check.
     */
    private fun handleStartup() {

        // StopWatch.getTimer may return null, so marks are written only while a launch timer
        // exists.
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: handleStartup")

        // runStartup dismisses the no-internet alert before the terms check, so a restart from
        // Wi-Fi settings does not leave it open.
        runStartup()
        handleTermsAndConditions()
    }

    /**
     * Verifies that the terms and conditions for the application and cloud connectivity
     * have been accepted by the user.
     */
    private fun handleTermsAndConditions() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: handleTermsAndConditions")

        Logger.debug(TAG, "handleTermsAndConditions() - step 2")

        runTermsAndConditions()
    }

    /**
     * Returns true if this is a fresh installation.
     */
    private fun isFreshInstall(): Boolean {

        // Decides the metric of the launch stopwatch at construction.
        val isFirstRun = preferences.isInitialAppLaunch()
        return isFirstRun

    }

    /**
     * Entry of the launch chain after start; the cache check decides whether the dashboard appears
     * before login finishes.
     */
    private fun runCheckInternetAvailability() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: runCheckInternetAvailability")

        // With internet, cached devices are checked first. A valid cache shows the dashboard at
        // once and runs startup on a background thread; an invalid cache keeps the cover logo up
        // and runs startup directly in the callback.
        if ( NetworkHelper.isInternetAvailable() ) {
            cacheHelper.discoverCachedDevices { valid ->

                if (valid) {

                    // Hides the cover logo and shows progress, so the cached dashboard is visible
                    // while login continues.
                    setLoadingState(false, true)

                    val sw2 = StopWatch.getTimer()
                    sw2?.mark(message = "MainActivityPresenter: valid cache, launching")

                    showConnected()
                    ThreadHelper.runOnBackgroundThread { handleStartup() }
                }
                else {
                    // Keeps the cover logo and no progress indicator while startup runs against an
                    // invalid cache.
                    setLoadingState(true, false)
                    handleStartup()
                }
            }
        }
        else {
            // Without internet the cover stays up and the user picks between Wi-Fi settings and
            // offline use.
            setLoadingState(true, false)
            showNoInternetAlert()
        }
    }

    /**
     * Startup step 1 only marks the timer and clears any no-internet alert left from an earlier
     * pass.
     */
    private fun runStartup() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: runStartup")

        Logger.debug(TAG, "handleStartup() - step 1")

        Logger.debug(TAG, "handleStartup() - dismissNoConnectionAlert()")
        dismissNoInternetAlert()
    }

    /**
     * Checks whether the app was relaunched from a killed state, seen as fewer devices than
     * were stored, and restarts the app if so.
     */
    private fun checkForKilledProcess() {

        // Example: 3 devices stored and 2 device types loaded gives devicesDegraded, so the
        // activity restarts; with 0 stored, storePossible is false and nothing happens.
        val devicesStored = AppPreferences.getDeviceCount()

        val storePossible = (devicesStored > 0)

        val missingDevices = deviceManager.hasNoDevices()
        val devicesDegraded = deviceManager.getDeviceTypes().size < AppPreferences.getDeviceCount()

        if ((missingDevices || devicesDegraded) && storePossible) {
            AnalyticsReporter.reportWithProperties(Metric.HasKilledProcess, mapOf(Pair("Device Count", AppPreferences.getDeviceCount().toString()), Pair("Endpoint Count", deviceManager.getDeviceTypes().size.toString())))
            Logger.debug(TAG, "Item List devices have degraded unexpectedly.  App process likely killed.  Refreshing Tokens and Devices.")
            // The stored count is reset before the restart, so the restarted activity fails
            // storePossible and does not loop until a count is stored again.
            AppPreferences.setDeviceCount(0)

            view.restartActivity()
        }
    }

    /**
     * Shows the terms screen if the terms have not been accepted yet.
     *
     * @return  True if the terms still have to be accepted, false otherwise.
     */
    private fun runTermsAndConditions(): Boolean {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: runTermsAndConditions")

        // Stays true when the terms were already accepted; then the method moves on at once
        // through userTermsAccepted(true).
        var shouldHide = true

        // Check if the user has accepted the terms and conditions for the application.
        val acceptedTerms = preferences.isTermsAccepted()

        if (!acceptedTerms) {
            Logger.debug(TAG, "handleTermsAndConditions() - T & C not accepted, show terms screen")

            // Pausing keeps the time the user spends on the terms screen out of the launch metric;
            // userTermsAccepted resumes it.
            stopWatch?.pause()
            shouldHide = false
            // The answer comes back through userTermsAccepted from outside this presenter.
            view.showTerms()
        } else {
            Logger.debug(TAG, "handleTermsAndConditions() - T & C already accepted")
        }

        if (shouldHide) {
            // Same path the terms screen takes when the user accepts, so both cases continue
            // through the Eliot login.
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
        // Runs on a background thread started by userTermsAccepted, because the declined path
        // waits for an alert.
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: runUserTermsAccepted")

        // A refusal is stored too, so isTermsAccepted stays false and the next pass shows the
        // terms again.
        preferences.setTermsAccepted(accepted)
        if (accepted) {
            handleEliotLogin()
        } else {
            Logger.debug(TAG, "Terms were not accepted")

            val alert = SyncAlert(
                titleResId = R.string.sync_alert_nocloud_title,
                messageResId = R.string.sync_alert_noterms_message,
                positiveResId = R.string.sync_alert_noterms_yesbtn,
                negativeResId = R.string.sync_alert_noterms_nobtn
            )

            // The positive answer gives the terms another chance; the negative answer closes the
            // screen.
            val response = view.isAlertConfirmed(alert)

            if (response) {
                // handleStartup reruns runTermsAndConditions, which opens the terms screen again
                // because false was just stored.
                handleStartup()
            } else {
                view.finishWithResult(false)
            }
        }
    }

    /**
     * Saves the location and blocks until the save has finished.
     */
    private fun saveLocation(gis: UserLocation) : Boolean {

        // A valid gateway takes the update directly; otherwise, including when it is null, the
        // service catalog handles it.
        val plant = deviceManager.repository.gateway

            // Created before the callback so whichever update path runs sends its outcome into
            // this single result.
            val success = BooleanSyncResult()

            val callback = object : Callback<Boolean> {
                override fun onSuccess(item: Boolean?) {
                    // The pending location is cleared only on success, so a failed save keeps it.
                    preferences.setPendingLocation(null)
                    AnalyticsReporter.report(Metric.LocationUpdated)

                    success.sendBooleanResult(true)
                }

                override fun onError(throwable: Throwable) {
                    success.sendBooleanResult(false)
                }
            }

            if (plant != null && plant.isValid()) {
                plant.updateLocation(gis, callback)
            }
            else {
                serviceCatalog.updateLocation(gis, callback)
            }

        // The value returned is the Boolean that the callback sends through success.
        return success.awaitSuccess()
    }

    /**
     * Shows the loaded UI and checks that the app is not in a broken state.
     */
    private fun showConnected() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: showConnected")

        // Cover logo hidden and progress shown, matching the valid-cache path in
        // runCheckInternetAvailability.
        setLoadingState(false, true)

        // Only IllegalStateException is caught and logged; anything else from checkForBrokenState
        // propagates to the caller.
        try {
            Logger.info(TAG, "showConnected()")
            checkForBrokenState()
        } catch (e: IllegalStateException) {
            Logger.errorWithException(TAG, "Bad state reached in MainActivity", e)
        }

    }

    /**
     * Performs a double check on the app state to make sure everything looks okay.  If not, try to recover.
     */
    private fun checkForBrokenState() {

        Logger.debug(TAG, "Checking for Broken State")

        // A missing binder or one whose presenter is inactive counts as broken, and the activity
        // restarts.
        val itemListFragment: PresenterBinder? = getPresenterBinder()
        if (itemListFragment == null || !itemListFragment.isPresenterActive()) {
            AnalyticsReporter.report(Metric.BrokenState)

            view.restartActivity()
        }
    }

    /**
     * Shows an alert telling the user that no plant is available, then checks the internet
     * availability again.
     */
    fun showNoPlantAlert() {
        Logger.info(TAG, "showNoPlantAlert()")
        // Calls made while the alert is up, including the internet recheck that follows it, return
        // here without a second alert.
        if (noPlantAlert != null) {
            Logger.warn(TAG, "showNoPlantAlert() called, but already showing")
            return
        }
        noPlantAlert = SyncAlert(
            titleResId = R.string.sync_alert_no_plant_title,
            messageResId = R.string.sync_alert_no_plant_message,
            positiveResId = R.string.ok,
            showPositive = true
        )

        // The wait for the user happens on a background thread; the field is reset only after the
        // recheck.
        ThreadHelper.runOnBackgroundThread {
            Logger.info(TAG, "showNoPlantAlert() - calling display")
            // Any answer continues; the result is not read.
            view.isAlertConfirmed(noPlantAlert)
            // Reruns the launch chain from the internet check, which may open this alert again
            // once it has been cleared.
            runCheckInternetAvailability()
            noPlantAlert = null
        }
    }

    /**
     * Completes the pending permission result, or requests the permission (request code 1).
     */
    private fun checkPermission(permission: String) {

        // Maps the status to either an immediate answer or a system request, so the waiter in
        // onStart gets exactly one result.
        val hasPermission = PermissionHelper.INSTANCE.checkPermissionForView(this@MainActivityPresenter.view, permission)

        when (hasPermission) {

            PermissionHelper.PermissionStatus.GRANTED -> {
                // With no pending result there is nothing to complete, so the method returns.
                val result = getPermissionResult() ?: return
                result.sendBooleanResult(true)
            }

            // NEVER completes the wait with false without asking the system again.
            PermissionHelper.PermissionStatus.NEVER -> {
                val result = getPermissionResult() ?: return
                result.sendBooleanResult(false)
            }

            PermissionHelper.PermissionStatus.DENIED, PermissionHelper.PermissionStatus.NEED -> {
                // Request code 1 matches the branch handled in onRequestPermissionsResult, which
                // sends the granted flag.
                this@MainActivityPresenter.view.requestPermission(permission, 1)
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun handleAdHocMessage(message: String) {

        Logger.debug(TAG, "handleAdHocMessage() - step 7")

        // The message comes from the app config as text, not from a string resource.
        val alert = SyncAlert(
            titleResId = R.string.amb_message,
            message = message,
            positiveResId = R.string.ok,
            iconResId = R.string.amb_icon_information_solid
        )

        // Only a confirmed alert continues the launch through adHocMessageComplete.
        val check = view.isAlertConfirmed(alert)

        if (check) {
            adHocMessageComplete()
        }

    }

    /**
     * Last step of the launch chain; the dashboard is shown and queued alerts are displayed.
     */
    private fun handleConnected() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: handleConnected")

        Logger.debug(TAG, "handleConnected() - step 10 (final step)")

        // Starting the plant and showConnected are separate background tasks, so their order
        // relative to the view calls below is not fixed.
        ThreadHelper.runOnBackgroundThread { PlantHolder.INSTANCE.startPlant() }

        ThreadHelper.runOnBackgroundThread { showConnected() }

        view.showUserInfo()

        view.refreshSettingsFragment()

        // Shows alerts queued on alertQueue, such as the outdated-firmware alert, once the
        // dashboard is up.
        alertQueue.showFromViewOps(this@MainActivityPresenter.view)

        // stop the timer
        stopWatch?.stop()
        stopWatch = null

    }

    /**
     * Runs the first step of the launch sequence that is still pending.
     *
     * @param onBoardComplete  True to wait (with the user's consent) for the cloud update first.
     */
    private fun handleDiscovering(onBoardComplete: Boolean) {

        // With true, the loop repeats updateWithLocal while the user keeps confirming; declining
        // returns before any later step. Example: fail, yes, success continues to the checks
        // below.
        if (onBoardComplete) {

            while (!deviceManager.updateWithLocal()) {
                Logger.warn(TAG, "Cloud update has not been completed")

                val alert = SyncAlert(
                    titleResId = R.string.sync_alert_nocloud_title,
                    messageResId = R.string.sync_alert_nocloud_message,
                    positiveResId = R.string.sync_alert_nocloud_yesbtn,
                    negativeResId = R.string.sync_alert_nocloud_nobtn
                )

                val response = view.isAlertConfirmed(alert)

                if (!response) {
                    return
                }
            }
        }

        // The branches are checked in order and the first match wins, so locating comes before
        // migration, then the ad hoc message, onboarding and finally connecting.
        val device = DeviceManager.getUserConfig()

        val location = device?.location

        // Computed before the when even though only the else branch uses it.
        val guideItems = firmwareVersions.getOutdatedDevices()

        when {
            // No user config means no location yet, so the locating screen opens and its result
            // resumes the chain.
            device == null -> {
                // location is not set

                Logger.debug(TAG, "Locating has not been completed - handleLocating()")
                handleLocating()

            }
            // A location that exists but is not migrated is saved again through
            // userCompletedLocating, which then runs discovery with false.
            !device.isLocationMigrated() && location != null -> {
                // location is set but not migrated yet
                Logger.debug(TAG, "Location migration has not been completed - userCompletedLocating()")

                userCompletedLocating(location)
            }
            appConfig.isUserAlertAvailable() && !adHocMessageShown -> {
                // ad hoc message is available
                Logger.debug(TAG, "Displaying Ad Hoc Message: \"${appConfig.getUserAlertMessage()}\"")
                // Flag set before the alert so the discovery pass started by adHocMessageComplete
                // falls past this branch.
                adHocMessageShown = true
                handleAdHocMessage(appConfig.getUserAlertMessage())
            }
            // Onboarding requires no device types, no earlier onboarding in this presenter and no
            // available cloud endpoint; all three must hold.
            deviceManager.getDeviceTypes().isEmpty() && !onboardingShown && !cloudHelper.isEndpointAvailable() -> {
                // onboarding has not been completed
                Logger.debug(TAG, "OnBoarding has not been completed - handleOnBoarding()")

                onboardingShown = true
                handleOnBoarding()
            }

            else -> {
                // Example: 2 outdated devices and the flag still false queue the firmware alert,
                // then handleConnected runs regardless.
                if (guideItems.isNotEmpty() && !outdatedFirmwareShown) {
                    outdatedFirmwareShown = true
                    handleOutdatedFirmware(guideItems)
                } else {
                    Logger.debug(TAG, "All steps have been completed - handleConnected()")
                }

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
        sw?.mark(message = "MainActivityPresenter: handleDiscoveringInBackground")

        Logger.debug(TAG, "handleDiscoveringInBackground() - step 5")
        // The callback ignores the cache-validity flag and calls handleConnected.
        cacheHelper.discoverCachedDevices { _ ->
            handleConnected()
        }

        // Discovery runs on a background thread because it may wait on alerts in its cloud update
        // loop.
        ThreadHelper.runOnBackgroundThread { handleDiscovering(isFromOnboarding) }
    }

    /**
     * Called to handle the logging into the Eliot cloud.
     */
    private fun handleEliotLogin() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: handleEliotLogin")

        Logger.debug(TAG, "handleEliotLogin() - step 5")

        Logger.debug(TAG, "handleEliotLogin() - current network type is: " + NetworkHelper.networkTypeName(NetworkHelper.currentNetworkType()))

        // Check if we have a valid persisted tokens.
        val hasTokens = loginHelper.isLoggedInWithSavedTokens(tokenHelper)
        if ( hasTokens ) {
            Logger.debug(TAG, "handleEliotLogin() - Logged in using saved tokens")
            eliotCloudLoginComplete(true, false)
        } else {
            // Without valid tokens the cache is cleared before the login screen starts; the result
            // arrives through onActivityResult with code 3.
            cacheHelper.clearCache()
            Logger.debug(TAG, "handleEliotLogin() - No valid tokens, start EliotLoginActivity")
            view.startPrimaryLogin()
        }
    }

    /**
     * Starts the Eliot logout.
     */
    private fun handleEliotLogout() {
        Logger.debug(TAG, "handleEliotLogout()")

        // The logout screen reports back through onActivityResult with code 8, which reruns
        // startup.
        view.startSecondaryLogin()
    }

    /**
     * Continues with the cached data: connects if there are plants, otherwise tells the user
     * that no plant is available.
     */
    fun proceedOffline() {
        // Offline mode relies entirely on cached data.
        cacheHelper.discoverCachedDevices { _ ->
            val plants = cacheHelper.loadCachedPlants()
            // A null plant list and an empty one are treated alike and lead to the no-plant alert.
            if (plants?.any() == true) {
                handleConnected()
            } else {
                showNoPlantAlert()
            }
        }
    }

    fun locatingRequested() {
        Logger.debug(TAG, "locatingRequested()")

        // Posted to a background thread so callers waiting on an alert are not needed to open the
        // locating screen.
        ThreadHelper.runOnBackgroundThread { handleLocating() }
    }

    fun syncScenes(): Boolean {
        // Returns the scene manager's own success flag, which syncScenesWithRetry uses to decide
        // on the retry prompt.
        return sceneManager.reSyncScenes()
    }

    fun setPermissionResult(result: BooleanSyncResult) {
        // Overwrites any earlier result; a result completed later goes to this one only.
        pendingPermissionResult = result
    }

    /**
     * When this method is called, it switches the app state to report the failure to connect to the
     * cloud presenting an alert to the user.  The user may identify how the app should proceed at
     * this point (dismiss and continue, or proceed to the settings screen.
     */
    fun showNoInternetAlert() {
        Logger.info(TAG, "showNoInternetAlert()")
        // A second call while the alert is open returns here.
        if (noInternetAlert != null) {
            Logger.warn(TAG, "showNoInternetAlert() called, but already showing")
            return
        }
        noInternetAlert = SyncAlert(
            titleResId = R.string.sync_alert_nointernet_title,
            messageResId = R.string.sync_alert_nointernet_message,
            positiveResId = R.string.sync_alert_nointernet_proceed,
            linkResId = R.string.sync_alert_nointernet_go_to_settings,
            showPositive = true
        )

        ThreadHelper.runOnBackgroundThread {
            Logger.info(TAG, "showNoInternetAlert() - calling display")
            // Brings MainActivity to the front before the alert is shown; view must be a
            // MainActivity here, or the cast throws ClassCastException.
            val intent = view.createIntentFor(MainActivity::class.java)
            val activity = view as MainActivity
            intent?.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            activity.startActivity(intent)
            // LINK opens Wi-Fi settings with request code 1, whose result calls start again; YES
            // continues with cached data; any other answer or none just dismisses.
            val button = view.showAlertAndAwait(noInternetAlert)
            if (button != null) {
                when (button) {
                    SyncAlert.AlertResult.LINK -> {
                        Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                            flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        }.also { intent ->
                            activity.startActivityForResult(intent, 1)
                        }
                    }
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
            // Cleared after every choice so a later call can show the alert again.
            noInternetAlert = null
        }
    }

    fun start() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: start")

        // The internet check itself is posted to a background thread.
        checkInternetAvailability()
    }

    fun userCompletedAdvancedSettings() {
        // Request code 5 ends here with only a log entry.
        Logger.debug(TAG, "userCompletedAdvancedSettings")
    }

    /**
     * Saves the location, asking the user to retry on failure, and continues the launch.
     */
    fun userCompletedLocating(location: UserLocation) {
        Logger.debug(TAG, "userCompletedLocating()")

        // Saving waits for its callback, so the loop runs on a background thread.
        ThreadHelper.runOnBackgroundThread {
            // Example: the first save fails, the user retries, the second succeeds, and discovery
            // continues without waiting for the cloud update.
            while (!saveLocation(location)) {
                Logger.warn(TAG, "Locating failure")

                val retry = SyncAlert(
                    titleResId = R.string.sync_alert_locationsaveerror_title,
                    messageResId = R.string.sync_alert_locationsaveerror_message,
                    positiveResId = R.string.sync_alert_locationsaveerror_yesbtn,
                    negativeResId = R.string.sync_alert_locationsaveerror_nobtn
                ).isViewConfirmed(view)

                if (!retry) {
                    // Declining the retry closes the screen with a negative result and leaves the
                    // loop.
                    view.finishWithResult(false)
                    return@runOnBackgroundThread
                }
            }
            handleDiscoveringInBackground(false)
        }
    }

    fun userIsDoneWithOnboarding(done: Boolean) {
        Logger.debug(TAG, "userIsDoneWithOnboarding()")

        // Passes true, so discovery waits for the cloud update first.
        handleDiscoveringInBackground(true)
    }

    override fun onCreate() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: onCreate")

        // Analytics is initialized before the first report below.
        AnalyticsReporter.initialize()

        // Example: a cached tab of 2 reports GroupListScreenDisplayed; no cached tab before
        // onboarding gives 0 and reports FavoritesScreenDisplayed.
        val tab = getSelectedTab()
        AnalyticsReporter.report(
            when (tab) {
                1 -> Metric.DeviceListScreenDisplayed
                2 -> Metric.GroupListScreenDisplayed
                3 -> Metric.SceneListScreenDisplayed
                else -> Metric.FavoritesScreenDisplayed
            }
        )
    }

    override fun onStart() {
        // Local actions go to the presenter's receiver; the system Wi-Fi state action goes to
        // NetworkHelper. onStop unregisters both.
        val filter = IntentFilter()
        filter.addAction("updateNetworkConnectionStatus")
        filter.addAction("presentAppRatingPrompt")
        filter.addAction("showCustomerSupport")
        LocalBroadcastManager.getInstance(Application.getInstance().applicationContext).registerReceiver(receiver, filter)

        val networkFilter = IntentFilter()
        networkFilter.addAction("android.net.wifi.STATE_CHANGE")
        Application.getInstance().registerReceiver(NetworkHelper, networkFilter)

        // The rating prompt check and the queued alerts run off the caller's thread.
        ThreadHelper.runOnBackgroundThread {
            OnboardingController.INSTANCE.showRatingPromptIfNeeded()
            SyncAlert.showFromViewOps(view)
        }

        // Runs before the permission request so a degraded device list restarts the activity
        // early.
        checkForKilledProcess()
        // A fresh result must exist before checkPermission, which completes the pending result
        // directly when the status is known.
        setPermissionResult(BooleanSyncResult())
        checkPermission("android.permission.WRITE_EXTERNAL_STORAGE")
        PreferenceUtils.migrateDefaultCredentials(Application.getInstance().applicationContext, null, null, null)

        ThreadHelper.runOnBackgroundThread {
            // waits for the storage permission result before starting the file logger
            val result = getPermissionResult()
            FileLogger.start(result?.awaitSuccess() ?: false)
            start()
        }
    }

    override fun isOnline(): Boolean {
        return NetworkHelper.isInternetAvailable()
    }

    /**
     * Request codes: 1 Wi-Fi settings, 3 Eliot login, 4 onboarding, 5 advanced settings,
     * 6 locating, 8 Eliot logout.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The answers of external screens re-enter the launch chain here.
        when (requestCode) {
            1 -> {
                start()
            }
            8 -> {
                view.setLoginInProgress(false)
                view.resetApplicationState()

                // The Boolean passed is whether resultCode equals view.getNoResultCode().
                eliotCloudLogoutComplete(view.getNoResultCode() == resultCode)

                Logger.debug(TAG, "Received activity result for Eliot Logout")
            }
            3 -> {
                view.setLoginInProgress(false)

                // fromLoginScreen is true, so the login-screen path runs discovery directly and
                // skips the consent storage.
                eliotCloudLoginComplete(view.getNoResultCode() == resultCode, true)

                Logger.debug(TAG, "Received activity result for Eliot Login")
            }
            4 -> {
                // Cleared first, before the result is handled.
                setOnboardingShowing(false)

                userIsDoneWithOnboarding(view.getNoResultCode() == resultCode)

                if (data != null) {
                    // An extra named "contactSupport" opens the support fragment after discovery
                    // has been started.
                    if (data.getBooleanExtra("contactSupport", false)) {
                        view.showSupportFragment()
                    }
                }
            }
            5 -> {
                userCompletedAdvancedSettings()
            }
            6 -> {
                setLocatingShowing(false)

                // Only a result equal to view.getNoResultCode() is read; a missing location extra
                // then throws RuntimeException.
                if (view.getNoResultCode() == resultCode) {
                    val location = data?.getParcelableExtra<UserLocation>("location")

                    if (location != null) {
                        userCompletedLocating(location)
                    } else {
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
        val position = preferences.getCachedTab()

        // Example: no cached tab and onboarding already shown returns 1; no cached tab otherwise
        // returns 0.
        return position ?: if (onboardingShown) 1 else 0
    }

    fun adHocMessageComplete() {
        Logger.debug(TAG, "adHocMessageComplete()")

        // Discovery resumes without waiting for the cloud update; the show counter and alert
        // version are saved after it has been posted.
        handleDiscoveringInBackground(false)
        appConfig.incrementShowCounter()
        appConfig.saveUserAlertVersion()
    }

    /**
     * Returns true if the user account is loaded; otherwise tells the user that it is still
     * loading, starts again and returns false.
     */
    override fun ensureUserLoaded(): Boolean {
        // Returns false at once; the alert and the restart of the launch chain happen on a
        // background thread.
        if (DeviceManager.getUserConfig() == null) {
            ThreadHelper.runOnBackgroundThread {
                // The refreshing broadcast is sent before the alert so listeners react while the
                // user reads it.
                LocalBroadcastHelper.sendLocalBroadcast(Intent("ocgDeviceListRefreshing"), null, null)

                val refreshingAlert = SyncAlert(
                    titleResId = R.string.sync_alert_loading_user_account_title,
                    messageResId = R.string.sync_alert_loading_user_account_message,
                    positiveResId = R.string.ok,
                    iconResId = R.string.amb_icon_information_solid
                )

                view.showAlertAndAwait(refreshingAlert)

                // After the user dismisses the alert, the launch chain starts again from the
                // internet check.
                start()

            }

            return false
        }

        return true
    }

    override fun collapseMenu() {
        // Collapsing is done by asking the row presenter to refresh.
        getExpRowAdapterPresenter().notifyRefresh()
    }

    override fun onStop() {
        // Undoes both registrations made in onStart.
        Application.getInstance().unregisterReceiver(NetworkHelper)

        LocalBroadcastManager.getInstance(Application.getInstance().applicationContext).unregisterReceiver(receiver)
    }

    /**
     * Proceeds to continue asking for terms and conditions based on the pass or failure state
     * of the command.
     * @param accepted      True if the user accepted the terms and conditions, false otherwise.
     */
    override fun userTermsAccepted(accepted: Boolean) {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: userTermsAccepted")

        // Resumes the launch metric that runTermsAndConditions paused, before the background work
        // starts.
        stopWatch?.resume()

        // Posted because the declined path waits for the user's answer.
        ThreadHelper.runOnBackgroundThread { runUserTermsAccepted(accepted) }
    }

    fun handleAppDisconnect() {}

    override fun copyRefreshToken() {
        // Copies whatever EliotTokenHelper.getRefreshToken returns to the clipboard.
        view.copyToClipboard(EliotTokenHelper.getRefreshToken())
    }

    /**
     * Hides the NoInternet alert, if it is visible.  It will perform no action if called when
     * the NoInternet alert is not being shown.
     */
    fun dismissNoInternetAlert() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: dismissNoInternetAlert")

        Logger.info(TAG, "dismissNoInternetAlert()")
        // With no alert open the call only logs; otherwise the view closes it and the field is
        // cleared.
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
        // Passes null to formatLocation when there is no user config or no location.
        return LocationHelper.formatLocation(getDevice()?.location?.timezoneId)
    }

    /**
     * Called to retrieve the version name of the app.
     *
     * @return          Returns the version name, or null if it cannot be found.
     */
    override fun getVersionName(): String? {
        return try {
            // A missing package is logged and reported as null.
            view.getPackageInfo().versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.errorWithException(TAG, "Failed to get app version name", e)

            null
        }
    }

    /**
     * Asks the user to confirm the logout and logs out if confirmed.
     */
    override fun logoutRequested() {
        // The confirmation waits for the user, so it runs on a background thread.
        ThreadHelper.runOnBackgroundThread {
            val shouldLogout = SyncAlert(
                titleResId = R.string.amb_logout_title,
                messageResId = R.string.amb_logout_confirm,
                positiveResId = R.string.amb_icon_check,
                negativeResId = R.string.amb_icon_cancel,
                iconResId = R.string.amb_icon_help
            )
                .isViewConfirmed(view)

            // Only a confirmed alert starts the logout screen.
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
        sw?.mark(message = "MainActivityPresenter: eliotCloudLoginComplete")

        Logger.debug(TAG, "eliotCloudLoginComplete() - step 6")

        Logger.debug(TAG, "eliotCloudLoginComplete() $success : $fromLoginScreen")

        ThreadHelper.runOnBackgroundThread {
            // Refreshes the shown network state before the result is handled.
            val networkState = getNetworkConnectionString(NetworkHelper.isConnected())
            view.showNetworkState(networkState, NetworkHelper.networkTypeName(NetworkHelper.currentNetworkType()))

            when {
                // A login-screen success goes straight to discovery; a saved-token success first
                // checks for a new user, and a failure restarts from handleStartup, which repeats
                // the terms check and login.
                success -> {
                    // login successful
                    if (fromLoginScreen) {
                        handleNewAccountSuccess()
                    } else {
                        val isNewUser = tokenHelper.isNewUser(null, null)

                        if (isNewUser && !consentFormsStored) {
                            Logger.debug(TAG, "New user account detected: storing all consent forms")

                            // Flag set before the calls, so their failures are not retried by a
                            // later login in this presenter.
                            consentFormsStored = true

                            val hasToken = tokenHelper.getAuthToken() != null

                            // Without an auth token none of the three calls below is made; only a
                            // warning is logged.
                            if (hasToken) {

                                // Each of the three calls is checked on its own; a failure only
                                // logs a warning and the next call still runs.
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
                        // Discovery waits for the cloud update whether or not consent storage ran.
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

        // Falls back to the localized not-logged-in text when there is no user config or owner
        // email.
        return fullName ?: AppResources.getString(R.string.settings_not_logged_in)
    }

    fun eliotCloudLogoutComplete(success: Boolean) {
        ThreadHelper.runOnBackgroundThread {
            // Startup runs before the plant is stopped, both on the same background task.
            handleStartup()
            PlantHolder.INSTANCE.stopPlant()
        }
    }

    override fun addLocationExtra(intent: Intent): Intent {
        // The location extra is added only when a user config exists; getGis may still return null
        // if it has no location.
        val device = getDevice()
        val hasLocation = device != null

        if (hasLocation) {
            intent.putExtra("location", getGis())
        }
        return intent
    }

    override fun toggleSetup() {

        // An open drawer is closed; otherwise the action is treated as a back press.
        val isShowing = view.isSettingsDrawerOpen()

        if (isShowing) {
            view.closeSettingsDrawer(true)
        } else {
            view.handleBackPressed()
        }
    }

    /**
     * Returns the current device or null from the DeviceManager.
     */
    fun getDevice(): UserProfile? {

        // Reads the shared user config from DeviceManager; null until the user account is loaded.
        return DeviceManager.getUserConfig()
    }

    override fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Only request code 1 is handled. An empty grantResults array counts as denied, so the
        // waiter in onStart always receives a value.
        when (requestCode) {
            1 -> {
                val isGranted: Boolean = grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                val result = getPermissionResult()
                result?.sendBooleanResult(isGranted)
            }
        }
    }

    override fun isOnboardingShowing(): Boolean {
        return onboardingActivityShowing
    }

    fun getGis(): UserLocation? {
        val device = getDevice()
        // Null when there is no user config or it has no location.
        val location: UserLocation? = device?.location
        return location
    }

    override fun getExpRowAdapterPresenter(): ExpRowAdapterPresenter = expRowAdapterPresenter

    override fun refreshRequested() {

        // Offline shows the view's own no-internet alert, not showNoInternetAlert; online shows
        // the alert only once the user is loaded.
        if (isOnline()) {
            if (ensureUserLoaded()) {
                view.showAlert()
            }
        }
        else {
            view.showNoInternetAlert()
        }
    }

    fun getPermissionResult(): BooleanSyncResult? {

        // May be null only before the first onStart sets a result.
        return pendingPermissionResult
    }

    /**
     * Warns the user about the use of the location and starts locating if the user agrees.
     */
    override fun onLocationSelected() {

        // The warning is shown on the caller's thread; only a confirmed answer posts locating.
        val alert = SyncAlert(
            titleResId = R.string.location_warning_title,
            messageResId = R.string.location_warning,
            positiveResId = R.string.amb_icon_check,
            negativeResId = R.string.amb_icon_cancel,
            iconResId = R.string.amb_icon_help
        )
        val check = view.isAlertConfirmed(alert)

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

        // Example: a catalog whose data is null reports 0 devices.
        val data = DeviceCatalog.getDevices()

        val library = data.data

        return library?.size ?: 0
    }

    override fun setLoadingState(showLogo: Boolean, showProgress: Boolean) {
        // The logo flag controls the cover; progress is shown only when a presenter binder exists.
        view.setCoverVisible(showLogo)

        val pb = getPresenterBinder()
        pb?.setBusy(showProgress)

    }

    private fun checkInternetAvailability() {
        val sw = StopWatch.getTimer()
        sw?.mark(message = "MainActivityPresenter: checkInternetAvailability")

        // The check is posted so network and cache work stay off the caller's thread.
        ThreadHelper.runOnBackgroundThread { runCheckInternetAvailability() }
    }

    /**
     * Lists the devices with outdated firmware.  If the user dismisses the alert, a second alert
     * asks to confirm; declining it shows the first alert again.
     */
    private fun showOutdatedFirmwareAlert(list: List<BaseDevice>) {
        // Device names are joined with "<br>", for example "A<br>B" for two devices.
        val message = AppResources.getString(
            R.string.sync_alert_outdated_firmware_message,
            list.joinToString("<br>") { it.name }
        )

        val alert = SyncAlert(
            titleResId = R.string.uh_oh,
            message = message ?: "",
            positiveResId = R.string.ok,
            iconResId = R.string.amb_icon_warning_solid,
            showPositive = true
        )

        // Dismissing the firmware alert queues a second alert; its callback shows the firmware
        // alert again when not confirmed.
        alertQueue.enqueueWithYesCheck(alert, { dismissed ->
            if (dismissed) {
                val cancelAlert = SyncAlert(
                    titleResId = R.string.amb_attention,
                    messageResId = R.string.amb_outdated_fw_cancel_message,
                    positiveResId = R.string.ok,
                    iconResId = R.string.amb_icon_information_solid,
                    showPositive = true
                )
                alertQueue.enqueueWithYesCheck(cancelAlert, { cancelConfirmed ->
                    if (!cancelConfirmed) {
                        handleOutdatedFirmware(list)
                    } else {
                        Logger.debug(TAG, "Cancelling Sync Alert for outdated FW devices.")
                    }
                }, 1)
            }
        })
        // Displays the queued firmware alert.
        alertQueue.showFromViewOps(view)
    }

    private fun handleOutdatedFirmware(list: List<BaseDevice>) {
        // Posted to a background thread, so handleDiscovering calls handleConnected without
        // waiting for the alert.
        ThreadHelper.runOnBackgroundThread { showOutdatedFirmwareAlert(list) }
    }

    private fun getNetworkConnectionString(connectionStatus: Boolean): String {

        // A null resource string falls back to an empty string at the return.
        val connectedStatus = if (connectionStatus) {

            AppResources.getString(R.string.settings_network_connection_connected)
        } else {

            AppResources.getString(R.string.settings_network_connection_disconnected)
        }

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

        // Delegates to the view; checkForBrokenState and setLoadingState treat null as no
        // fragment.
        return view.getPresenterBinder()
    }

    companion object {
        /**
         * Used as the tag of every log line written by this presenter.
         */
        private val TAG: String = MainActivityPresenter::class.java.simpleName
    }
}
