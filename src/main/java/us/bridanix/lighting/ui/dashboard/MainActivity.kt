/*
 * Runs the main dashboard screen. It hosts a DashboardFragment in a content frame, a navigation
 * drawer of expandable settings rows and a toolbar "+" action. It also serves as the MainNavigator
 * view for MainActivityPresenter: lifecycle events, activity results, permission results and back
 * presses go to the presenter, which calls the navigator methods back to open screens, show alerts
 * and update row values. onCreate must call presenter.onCreate, then set up the fragment, then
 * setupViews; buildRows inside setupViews assigns the location, status and network rows that
 * showUserInfo and showNetworkState write later. Several navigator methods run their work in a
 * launched coroutine and use guard flags so a screen is not opened twice.
 */
package us.bridanix.lighting.ui.dashboard

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.cloud.AppConfigHelper
import us.bridanix.lighting.cloud2.CloudHelper
import us.bridanix.lighting.cloud2.EliotGroupHelper
import us.bridanix.lighting.model.ReviewMode
import us.bridanix.lighting.presenter.PresenterBinder
import us.bridanix.lighting.presenter.ExpRowAdapterPresenter
import us.bridanix.lighting.presenter.MainActivityPresenter
import us.bridanix.lighting.ui.EliotLoginActivity
import us.bridanix.lighting.ui.FragmentHostActivity
import us.bridanix.lighting.ui.TermsFragment
import us.bridanix.lighting.ui.location.LocationActivity
import us.bridanix.lighting.ui.onboarding.OnBoardingActivity
import us.bridanix.lighting.ui.permissions.SupportFragment
import us.bridanix.lighting.ui.settings.AdvancedSettingsActivity
import us.bridanix.lighting.ui.settings.RateAppConditionsActivity
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowLabel
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.EliotLoginHelper
import us.bridanix.lighting.util.EliotTokenHelper
import us.bridanix.lighting.util.FeatureAvailability
import us.bridanix.lighting.util.FirmwareVersions
import us.bridanix.lighting.util.IconFont
import us.bridanix.lighting.util.LocalBroadcastHelper
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.Metric
import us.bridanix.lighting.util.OnboardingController
import us.bridanix.lighting.util.ParseCacheHelper
import us.bridanix.lighting.util.ReviewTapCounter
import us.bridanix.lighting.util.SceneManager
import us.bridanix.lighting.util.StopWatch
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.view.DashboardController
import us.bridanix.lighting.view.ExpandableRow
import us.bridanix.lighting.view.MainNavigator

/**
 * MainActivity is both the activity and the MainNavigator that MainActivityPresenter drives. Most
 * overrides below are small callbacks the presenter invokes, while Android lifecycle events flow
 * the other way, into the presenter.
 */
class MainActivity :
    FragmentHostActivity(),
    MainNavigator {

    companion object {
        /**
         * Log tag for every Logger call in this class, taken from the class's simple name.
         */
        private val TAG = MainActivity::class.java.simpleName
    }

    /**
     * Helper singletons are captured once at construction and returned unchanged by the getters
     * below, so the presenter reaches them through the navigator.
     */
    private val deviceManager: DeviceManager = DeviceManager.instance
    private val appPreferences: AppPreferences = AppPreferences.instance
    private val eliotLoginHelper: EliotLoginHelper = EliotLoginHelper.INSTANCE
    private val localBroadcastHelper: LocalBroadcastHelper = LocalBroadcastHelper.INSTANCE
    private val firmwareVersions: FirmwareVersions = FirmwareVersions.INSTANCE
    private val appConfigHelper: AppConfigHelper = AppConfigHelper.instance
    private val cloudHelper: CloudHelper = CloudHelper.instance
    private val eliotGroupHelper: EliotGroupHelper = EliotGroupHelper
    private val parseCacheHelper: ParseCacheHelper = ParseCacheHelper.INSTANCE
    private val syncAlertCompanion: SyncAlert.Companion = SyncAlert.Companion
    private val eliotTokenHelper: EliotTokenHelper = EliotTokenHelper.INSTANCE
    private val sceneManager: SceneManager = SceneManager.INSTANCE
    private val activityFragmentManager: FragmentManager = supportFragmentManager

    override fun getAppPreferences() = appPreferences
    override fun getEliotLoginHelper() = eliotLoginHelper
    override fun getLocalBroadcastHelper() = localBroadcastHelper
    override fun getFirmwareVersions() = firmwareVersions
    override fun getAppConfigHelper() = appConfigHelper
    override fun getCloudHelper() = cloudHelper
    override fun getEliotGroupHelper() = eliotGroupHelper
    override fun getParseCacheHelper() = parseCacheHelper
    override fun getSyncAlertCompanion() = syncAlertCompanion
    override fun getEliotTokenHelper() = eliotTokenHelper
    override fun getSceneManager() = sceneManager
    override fun getDeviceManager() = deviceManager
    override fun getActivityFragmentManager() = activityFragmentManager

    /**
     * A flags value of 0 asks for no optional package data; a missing package raises
     * NameNotFoundException, which the annotation declares for Java callers.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun getPackageInfo(): PackageInfo =
        packageManager.getPackageInfo(
            packageName,
            0
        )

    /**
     * Built during field initialization with this activity as its view, so it exists before
     * onCreate; the presenter only gets presenter.onCreate once onCreate runs.
     */
    private val presenter: DashboardController = MainActivityPresenter(this)
    private val noResultCode: Int = -1

    override fun getNoResultCode() = noResultCode

    override fun getDashboardAdapter() = dashboardAdapter

    /**
     * Posts the change to the UI thread so the presenter may call it from any thread; the !!
     * throws if the layout has no cover view with that id.
     */
    override fun setCoverVisible(visible: Boolean) {
        ThreadHelper.runOnUiThread {
            findViewById<FrameLayout>(
                ViewIds.mainActivity_coverLayout
            )!!.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Returns null while no dashboard fragment is attached or it has no update handler; callers
     * use ?. and then do nothing.
     */
    override fun getPresenterBinder(): PresenterBinder? = settingsFragment?.updateHandler

    /**
     * Reports OK or CANCELED, with no data, to whichever activity started this one, then closes
     * this one.
     */
    override fun finishWithResult(result: Boolean) {
        setResult(
            if (result) Activity.RESULT_OK
            else Activity.RESULT_CANCELED,
            null
        )
        finish()
    }

    override fun requestPermission(permission: String, code: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), code)
    }

    /**
     * Stores the text as a plain-text clip under a fixed label, replacing the current primary
     * clip.
     */
    override fun copyToClipboard(text: String?) {
        val clipboard = Application.getInstance()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("simple text", text))
    }

    /**
     * Calls the framework's default back handling directly, because onBackPressed in this class
     * goes to the presenter instead; this is how the presenter gets normal back behavior.
     */
    override fun handleBackPressed() {
        super.onBackPressed()
    }

    override fun resetApplicationState() {
        Application.getInstance().notifyDeviceListUpdated()
    }

    /**
     * The intent is built first and finish only schedules destruction, so startActivity still runs
     * from a live context and a fresh instance replaces this one.
     */
    override fun restartActivity() {
        Logger.debug(TAG, "Restarting Activity - " + MainActivity::class.java.simpleName)
        val intent = Intent(this, MainActivity::class.java)
        finish()
        startActivity(intent)
    }

    override fun showAlert() {
        SyncAlert.showIfIdle(this)
    }

    override fun showNoInternetAlert() {
        SyncAlert.showNoInternetAlert(this)
    }

    override fun showLocating() {
        // The flag is set before the coroutine starts, so a second call made before the screen
        // opens returns here; this class never clears it, so resetting it rests with the
        // presenter.
        if (presenter.isLocatingShowing()) return
        presenter.setLocatingShowing(true)
        launch {
            Logger.verbose(TAG, "showLocating()")
            val intent = Intent(this@MainActivity, LocationActivity::class.java)
            presenter.addLocationExtra(intent)
            // Request code 6 is what presenter.onActivityResult receives when LocationActivity
            // returns.
            startActivityForResult(intent, 6)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
            // Passing false as DrawerLayout's animate flag shuts the drawer at once, so it is
            // closed when the user comes back.
            closeSettingsDrawer(false)
        }
    }

    override fun showOnBoarding() {
        // Same guard as showLocating; OnBoardingActivity's result arrives with request code 4.
        if (presenter.isOnboardingShowing()) return
        presenter.setOnboardingShowing(true)
        launch {
            Logger.verbose(TAG, "showOnBoarding()")
            val intent = Intent(this@MainActivity, OnBoardingActivity::class.java)
            startActivityForResult(intent, 4)
        }
    }

    override fun showTerms() {
        // termsFragment doubles as the shown flag: it is set inside the coroutine and cleared only
        // by dismissTerms, so repeated calls while the dialog is up return here.
        if (termsFragment != null) return
        launch {
            Logger.verbose(TAG, "showTerms()")
            termsFragment = TermsFragment()
            // On accept the dialog is dismissed and the field cleared first, then the presenter
            // records acceptance; this listener has no decline path.
            termsFragment?.setListener(object : TermsFragment.TermsListener {
                override fun onAccept() {
                    dismissTerms()
                    presenter.userTermsAccepted(true)
                }
            })
            termsFragment?.show(supportFragmentManager, "terms_fragment")
        }
    }

    override fun setLoginInProgress(inProgress: Boolean) {
        loginInProgress = inProgress
    }

    override fun isAlertConfirmed(alert: SyncAlert?): Boolean {
        // A null alert counts as not confirmed.
        return alert?.isConfirmed(this) ?: false
    }

    fun isLoginInProgress() = loginInProgress

    override fun showSupportFragment() {
        SupportFragment.newInstance().show(supportFragmentManager, "support_fragment")
    }

    override fun showAlertAndAwait(alert: SyncAlert?): SyncAlert.AlertResult? {
        // Returns null when no alert is given.
        return alert?.showAndAwait(this)
    }

    override fun startPrimaryLogin() {
        startEliotLoginActivity(501)
    }

    override fun startSecondaryLogin() {
        startEliotLoginActivity(502)
    }

    override fun dismissAlert(alert: SyncAlert?) {
        alert?.dismiss(this)
    }

    /**
     * The flag is set before the coroutine, so taps in quick succession start at most one login
     * screen.
     */
    fun startEliotLoginActivity(loginMode: Int) {
        // Ignore request if login is currently in progress
        if (isLoginInProgress()) return

        setLoginInProgress(true)

        launch {
            Logger.debug(TAG, "Starting Eliot login - mode = $loginMode")

            val login = Intent(this@MainActivity, EliotLoginActivity::class.java)
            // The login activity enters without a transition animation.
            login.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            login.putExtra("Login_Mode", loginMode)

            // Mode 501 (from startPrimaryLogin) maps to request code 3 and 502 (from
            // startSecondaryLogin) to 8, so onActivityResult can tell the two logins apart; any
            // other mode only logs a warning and starts nothing.
            when (loginMode) {
                501 -> startActivityForResult(login, 3)
                502 -> startActivityForResult(
                    login,
                    8
                )
                else -> Logger.warn(
                    TAG,
                    "Eliot loginMode is invalid type $loginMode"
                )
            }
        }
    }

    /**
     * Only MainActivity itself is supported; any other class yields null, which the caller must
     * handle.
     */
    override fun <T> createIntentFor(classType: Class<T>): Intent? {
        return when (classType) {
            MainActivity::class.java -> Intent(this, MainActivity::class.java)
            else -> null
        }
    }

    /**
     * Called last in onCreate, after setContentView, so every findViewById here resolves against
     * activity_main; each !! throws if the layout lacks that view.
     */
    private fun setupViews() {
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recyclerview)!!
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = presenter.getExpRowAdapterPresenter()
        recyclerView.adapter = adapter.getView()
        // buildRows also assigns the row fields that showUserInfo and showNetworkState update, so
        // rows must be built before those callbacks run.
        adapter.replaceRows(buildRows())

        adapter.notifyRefresh()

        findViewById<TextView>(R.id.settings_close)!!.setOnClickListener { closeSettingsDrawer(true) }

        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.navigation)
        // The toolbar and drawer toggle are wired only when the layout contains a DrawerLayout;
        // otherwise the drawer methods below see null views and do nothing.
        if (drawerLayout != null) {

            val toolbar: CustomToolbar? = findViewById(R.id.custom_toolbar)
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            if (actionBar != null && toolbar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeButtonEnabled(true)

                // The toggle opens and closes the drawer from the toolbar; opening reports a
                // settings-screen metric, and closing does nothing extra.
                val toggle = object : ActionBarDrawerToggle(
                    this, drawerLayout, toolbar,
                    R.string.amb_open, R.string.amb_close
                ) {
                    override fun onDrawerOpened(drawerView: View) {
                        AnalyticsReporter.report(Metric.SettingsScreenDisplayed)
                    }

                    override fun onDrawerClosed(view: View) {
                    }
                }
                toggle.setDrawerIndicatorEnabled(true)
                drawerLayout?.addDrawerListener(toggle)
                // syncState sets the indicator to match the drawer's current open or closed state;
                // drawerToggle is kept for configuration changes and menu taps.
                toggle.syncState()
                drawerToggle = toggle
                val appBuildFlagTextView: TextView? = findViewById(ViewIds.appBuildFlag)
                appBuildFlagTextView?.setOnClickListener {
                    // Each tap on the build flag text is counted. When the counter calls back with
                    // a ReviewMode, the text turns light blue for SHADOW_REVIEW and white for any
                    // other mode, and the dashboard fragment is asked to refresh.
                    ReviewTapCounter.INSTANCE.registerTap {
                        appBuildFlagTextView.setTextColor(
                            resources.getColor(
                                if (it == ReviewMode.SHADOW_REVIEW) android.R.color.holo_blue_light
                                else android.R.color.white
                            )
                        )
                        getPresenterBinder()?.refresh()
                    }
                }
            }
        }

        userEmailTextView = findViewById<TextView>(R.id.email_address)!!
    }

    /**
     * After recreation the fragment manager has already restored the dashboard fragment, so it is
     * looked up rather than added again; on a first launch a new one opens on the presenter's
     * selected tab.
     */
    private fun showInitialFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            settingsFragment = findSettingsFragment()
        } else {
            createSettingsFragment(presenter.getSelectedTab())
        }
    }

    override fun refreshSettingsFragment() {
        // The presenter calls this from a background thread; the tabs' views change on Main.
        launch {
            settingsFragment?.updateHandler?.refresh()
        }
    }

    // region Data Members
    //=========================================================================

    private var dashboardAdapter: ExpRowAdapterPresenter? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private lateinit var userEmailTextView: TextView
    private lateinit var locationExpRowLabel: ExpRowLabel
    private var statusRow: ExpRowLabel? = null
    private var networkConnectionRow: ExpRowLabel? = null
    /**
     * Non-null only while the terms dialog is shown; showTerms and dismissTerms use it as their
     * guard.
     */
    private var termsFragment: TermsFragment? = null
    /**
     * The toolbar "+" view, set in inflateFontIconMenu and read on demand through the dashboard
     * fragment's addButtonProvider.
     */
    private var fontIconView: TextView? = null
    private var lightModeRow: ExpRowLabel? = null
    private var lightMode = false

    /**
     * Updates only the flag and the drawer row's label; nothing else is redrawn here.
     */
    private fun applyLightMode(enabled: Boolean) {
        lightMode = enabled
        lightModeRow?.setLabel(if (lightMode) "Light Mode" else "Dark Mode")
    }
    /**
     * The dashboard fragment in the content frame; both createSettingsFragment and
     * findSettingsFragment assign it.
     */
    private var settingsFragment: DashboardFragment? = null
    private var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    private lateinit var navigationRows: ArrayList<ExpandableRow>
    /**
     * Guards startEliotLoginActivity against a second login screen; set through
     * setLoginInProgress.
     */
    private var loginInProgress = false

    // endregion

    // region Activity Overrides
    //=========================================================================
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Super runs first and its return value is kept, so adding the font-icon item does not
        // change whether the menu is shown.
        return super.onCreateOptionsMenu(menu).also {
            inflateFontIconMenu(menu)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(if (lightMode) R.style.Theme_Dark else R.style.Theme_Light)
        super.onCreate(savedInstanceState)
        // getTimer may return null, and then no mark is recorded.
        StopWatch.getTimer()?.mark("MainActivity: onCreate")
        setContentView(R.layout.activity_main)

        // Created before setupViews because buildRows clears and refills this list.
        navigationRows = ArrayList()

        // Phones are locked to portrait; tablets keep free rotation.
        if (!this.resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val appBuildFlagIcon = findViewById<TextView>(R.id.icon)
        IconFont.applyIconFont(appBuildFlagIcon)

        // Runs before showInitialFragment, which reads the presenter's selected tab.
        presenter.onCreate()

        showInitialFragment(savedInstanceState)

        Logger.debug(TAG, "onCreate()")
        Logger.debug(TAG, "App Version: " + presenter.getVersionName())

        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // Each start shuts the drawer at once, so the screen always returns with the drawer
        // closed.
        closeSettingsDrawer(false)
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        Logger.verbose(TAG, "onStop()")
        presenter.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of the login, location, onboarding and advanced settings screens started with
        // startActivityForResult arrive here and pass on with their request codes.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and grant results reach the presenter; permission names are
        // dropped.
        presenter.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The device cache travels in the same Bundle as the activity state; it is read here
        // before the framework restores the views.
        DeviceManager.restoreCache(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        DeviceManager.saveCache(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the toggle refresh its indicator after configuration changes delivered to this
        // activity.
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through to the framework.
        if (drawerToggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // endregion

    // region Implementations
    //=========================================================================

    override fun showUserInfo() {
        // locationExpRowLabel is lateinit and set in buildRows, so running this before setupViews
        // throws.
        launch {
            locationExpRowLabel.setValue(presenter.getTimezoneName())
            presenter.collapseMenu()
            userEmailTextView.setText(presenter.getOwnerEmail())
        }
    }

    /**
     * Both rows are null until buildRows runs, and then only the menu collapse happens.
     */
    override fun showNetworkState(isCloudConnectedString: String, state: String) {
        launch {
            statusRow?.setValue(isCloudConnectedString)
            networkConnectionRow?.setValue(state)
            presenter.collapseMenu()
        }
    }

    // region User Terms

    fun dismissTerms() {
        // dismissAllowingStateLoss avoids an exception when dismissal comes after state was saved;
        // clearing the field lets showTerms show the dialog again.
        if (termsFragment != null) {
            termsFragment!!.dismissAllowingStateLoss()
            termsFragment = null
        }
    }

    // endregion

    // endregion

    // region Settings

    override fun onBackPressed() {
        // Back presses go only to the presenter; default back behavior runs only if the presenter
        // calls handleBackPressed.
        presenter.toggleSetup()
    }

    override fun isSettingsDrawerOpen(): Boolean {
        // Returns false when the layout has no drawer.
        if (navigationView != null && drawerLayout != null) {
            return drawerLayout!!.isDrawerOpen(navigationView!!)
        }
        return false
    }

    override fun closeSettingsDrawer(quickly: Boolean) {
        Logger.verbose(TAG, "Closing settings drawer")
        // quickly is passed as DrawerLayout's animate flag: true slides the drawer shut, false
        // closes it at once.
        if (navigationView != null && drawerLayout != null) {
            drawerLayout!!.closeDrawer(navigationView!!, quickly)
        }
    }

    // region Fragments

    fun findSettingsFragment(): DashboardFragment {
        // If no DashboardFragment is attached, a new one on tab 0 is created and committed, so
        // this never returns null.
        val fragment = supportFragmentManager.fragments
            .firstOrNull { it is DashboardFragment } as DashboardFragment?
            ?: createSettingsFragment(0)
        settingsFragment = fragment
        return fragment
    }

    fun createSettingsFragment(defaultTab: Int): DashboardFragment {
        val f = DashboardFragment()
        // A lambda is used so the fragment reads fontIconView when it needs it, since that view is
        // set only when the options menu is inflated, which can come after this call.
        f.addButtonProvider = { fontIconView }

        val b = Bundle()
        b.putInt("defaultTab", defaultTab)
        f.arguments = b
        // Assigned before the commit, so settingsFragment is non-null even before the asynchronous
        // transaction executes.
        settingsFragment = f

        val transaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment is in the content frame, so at most one dashboard
        // fragment sits there.
        transaction.replace(R.id.mainActivity_content_frameLayout, f)
        transaction.commit()

        return f
    }

    // endregion

    /**
     * Build the expandable rows for the dashboard panel.
     */
    private fun buildRows(): List<ExpandableRow> {
        // The list is cleared first, so calling this again rebuilds the rows without duplicates;
        // rows appear in the order they are added.
        navigationRows.clear()
        navigationRows.add(ExpRowLabel(getString(R.string.settings_custom_settings)).apply {
            setViewIdAndVisible(R.layout.exprow_custom_settings_item, true)
            setClickListener(object : ExpandableRow.ClickListener {
                override fun onClick(row: ExpandableRow) {
                    Logger.info(TAG, "Advanced Settings")
                    // Request code 5 reaches presenter.onActivityResult when advanced settings
                    // closes.
                    startActivityForResult(
                        Intent(applicationContext, AdvancedSettingsActivity::class.java),
                        5
                    )
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
                }
            })
        })

        navigationRows.add(ExpRowLabel(getString(R.string.settings_contact_support)).apply {
            setViewIdAndVisible(R.layout.exprow_footer_settings, true)
            setClickListener(object : ExpandableRow.ClickListener {
                override fun onClick(row: ExpandableRow) {
                    SupportFragment.newInstance().show(supportFragmentManager, "support_fragment")
                }
            })
        })

        locationExpRowLabel = ExpRowLabel(getString(R.string.settings_location))
        locationExpRowLabel.apply {
            setViewIdAndVisible(R.layout.exprow_footer_settings, true)
            setClickListener(object : ExpandableRow.ClickListener {
                override fun onClick(row: ExpandableRow) {
                    // The online and user checks run on the IO dispatcher; the location screen
                    // opens through the presenter only when both pass.
                    launch(Dispatchers.IO) {
                        if (presenter.isOnline()) {
                            if (presenter.ensureUserLoaded()) {
                                presenter.onLocationSelected()
                            }
                        } else {
                            SyncAlert.showNoInternetAlert(this@MainActivity)
                        }
                    }
                }
            })
        }
        navigationRows.add(locationExpRowLabel)

        navigationRows.add(ExpRowLabel(getString(R.string.settings_user_agreement)).apply {
            setViewIdAndVisible(R.layout.exprow_footer_settings, true)
            setClickListener(object : ExpandableRow.ClickListener {
                override fun onClick(row: ExpandableRow) {
                    // launches default browser to display user agreement
                    val browserIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(resources.getString(R.string.settings_user_agreement_url))
                    )
                    // resolveActivity returns null when no app can open the link; then nothing
                    // starts and no analytics event is sent.
                    if (browserIntent.resolveActivity(packageManager) != null) {
                        startActivity(browserIntent)
                        AnalyticsReporter.report(Metric.ViewedUserAgreement)
                    } else {
                        Logger.error(TAG, "No Intent available to handle action")
                    }
                }
            })
        })

        // The network and status rows start hidden; showNetworkState fills in their values later.
        networkConnectionRow = ExpRowLabel(getString(R.string.settings_network_connection)).apply {
            setViewIdValue(R.layout.exprow_footer_status)
            setVisible(false)
        }
        navigationRows.add(networkConnectionRow!!)

        statusRow = ExpRowLabel(getString(R.string.settings_status)).apply {
            setViewIdValue(R.layout.exprow_label_settings)
            setVisible(false)
        }
        navigationRows.add(statusRow!!)


        navigationRows.add(
            ExpRowLabel(
                getString(R.string.settings_app_version),
                presenter.getVersionName()
            ).apply {
                setViewIdAndVisible(R.layout.exprow_label_settings, false)
            })
        // The sync runs on IO. Only a true result switches to Main for the toast and drawer close,
        // and a false result shows nothing.
        navigationRows.add(ExpRowLabel(getString(R.string.re_sync_scenes)).apply {
            setViewIdAndVisible(R.layout.exprow_footer_select, true)
            setClickListener(object : ExpandableRow.ClickListener {
                override fun onClick(row: ExpandableRow) {
                    launch(Dispatchers.IO) {
                        if (presenter.syncScenesWithRetry()) {
                            launch(Dispatchers.Main) {
                                Toast.makeText(
                                    this@MainActivity,
                                    R.string.re_sync_devices_has_been_requested,
                                    Toast.LENGTH_LONG
                                ).show()
                                closeSettingsDrawer(true)
                            }
                        }
                    }
                }
            })
        })
        // The rows from here up to the logout row are added only when FeatureAvailability reports
        // available; otherwise logout follows re-sync directly.
        if (FeatureAvailability.instance.isAvailable) {
            navigationRows.add(
                ExpRowLabel(if (lightMode) "Light Mode" else "Dark Mode").apply {
                    setViewIdAndVisible(R.layout.exprow_footer_select, true)
                    setClickListener(object : ExpandableRow.ClickListener {
                        override fun onClick(row: ExpandableRow) {
                            applyLightMode(!lightMode)
                        }
                    })
                    // Kept so applyLightMode can relabel this row; it stays null when these rows
                    // are not built.
                    lightModeRow = this
                }
            )
            navigationRows.add(
                ExpRowLabel("Refresh Locals").apply {
                    setViewIdAndVisible(R.layout.exprow_footer_select, true)
                    setClickListener(object : ExpandableRow.ClickListener {
                        override fun onClick(row: ExpandableRow) {
                            // The reset runs on a background thread while the toast and drawer
                            // close happen at once, without waiting for it.
                            ThreadHelper.runOnBackgroundThread { DeviceManager.instance.resetState() }
                            Toast.makeText(this@MainActivity, "Refreshing Locals", Toast.LENGTH_LONG).show()
                            closeSettingsDrawer(true)
                        }
                    })
                }
            )
            navigationRows.add(
                ExpRowLabel("Get Refresh Token").apply {
                    setViewIdAndVisible(R.layout.exprow_footer_select, true)
                    setClickListener(object : ExpandableRow.ClickListener {
                        override fun onClick(row: ExpandableRow) {
                            presenter.copyRefreshToken()
                            Toast.makeText(this@MainActivity, "Refresh Token copied to Clipboard", Toast.LENGTH_LONG).show()
                            closeSettingsDrawer(true)
                        }
                    })
                }
            )
            navigationRows.add(
                ExpRowLabel("API Call(s)").apply {
                    setViewIdAndVisible(R.layout.exprow_footer_select, true)
                    setClickListener(object : ExpandableRow.ClickListener {
                        override fun onClick(row: ExpandableRow) {
                            // The device count is read on IO and shown in a toast on Main.
                            launch(Dispatchers.IO) {
                                val moduleCount = presenter.getDeviceCount()
                                launch(Dispatchers.Main) {
                                    Toast.makeText(applicationContext, "getAllModules().data?.size = " + moduleCount, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    })
                }
            )
            navigationRows.add(
                ExpRowLabel("Rate App Conditions").apply {
                    setViewIdAndVisible(R.layout.exprow_footer_select, true)
                    setClickListener(object : ExpandableRow.ClickListener {
                        override fun onClick(row: ExpandableRow) {
                            val intent = Intent(this@MainActivity, RateAppConditionsActivity::class.java)
                            startActivity(intent)
                        }
                    })
                }
            )
            navigationRows.add(
                ExpRowLabel("Reset Rating Prompt").apply {
                    setViewIdAndVisible(R.layout.exprow_footer_select, true)
                    setClickListener(object : ExpandableRow.ClickListener {
                        override fun onClick(row: ExpandableRow) {
                            OnboardingController.INSTANCE.resetFlags()
                            closeSettingsDrawer(true)
                        }
                    })
                }
            )
        }
        // Logout is always the last row, and the presenter handles it.
        navigationRows.add(ExpRowLabel(getString(R.string.settings_logout)).apply {
            setViewIdAndVisible(R.layout.exprow_footer_select, true)
            setClickListener(object : ExpandableRow.ClickListener {
                override fun onClick(row: ExpandableRow) {
                    presenter.logoutRequested()
                }
            })
        })


        // Returns the same list held in navigationRows, which setupViews hands to the adapter.
        return navigationRows
    }


    private fun inflateFontIconMenu(menu: Menu?) {
        menuInflater.inflate(R.menu.font_icon_menu, menu)

        // A custom action view lets the "+" be drawn as an icon-font glyph, sized in pixels from a
        // dimension resource; it is inflated without a parent.
        val view = layoutInflater.inflate(R.layout.font_icon_button_layout, null)
        val fontIcon = view.findViewById<TextView>(R.id.font_icon)!!
        fontIcon.text = fontIcon.context?.getString(R.string.amb_icon_plus)
        fontIcon.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            fontIcon.resources.getDimensionPixelSize(R.dimen.font_icon_size).toFloat()
        )
        fontIconView = fontIcon

        // If the menu or item is missing, the view is not attached, but fontIconView is still set.
        menu?.findItem(R.id.icon_action)?.actionView = view

        // "+" goes to the current dashboard tab, which starts its own add screen.
        view.setOnClickListener {
            settingsFragment?.triggerAddAction()
        }

    }

    /**
     * presenter.onAppClosed runs on every destroy of this activity, whatever the cause, including
     * the finish in restartActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.verbose(TAG, "onDestroy()")
        presenter.onAppClosed()
    }

    // endregion

}
