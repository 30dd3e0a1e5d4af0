package us.bridanix.lighting.ui.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.gson.Gson
import kotlinx.coroutines.launch
import us.bridanix.ambient.R
import us.bridanix.lighting.model.ApInfo
import us.bridanix.lighting.model.Instruction
import us.bridanix.lighting.onboarding.OnBoarder
import us.bridanix.lighting.onboarding.OnBoardingPresenter
import us.bridanix.lighting.ui.CoroutineActivity
import us.bridanix.lighting.ui.apcredentials.AccessPointActivity
import us.bridanix.lighting.ui.onboarding.view.AvailableDevicesActivity
import us.bridanix.lighting.ui.onboarding.view.CameraScanFragment
import us.bridanix.lighting.ui.onboarding.view.DeviceEditActivity
import us.bridanix.lighting.ui.onboarding.view.InstructionsActivity
import us.bridanix.lighting.ui.onboarding.view.OnboardingFragment
import us.bridanix.lighting.ui.onboarding.view.PromptProductTypeActivity
import us.bridanix.lighting.ui.onboarding.view.QRCodeFragment
import us.bridanix.lighting.ui.onboarding.view.SuccessFragment
import us.bridanix.lighting.ui.onboarding.view.WaitingFragment
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.DeviceType2
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.OnBoardingUtils
import us.bridanix.lighting.util.PermissionHelper
import us.bridanix.lighting.util.PlantHolder
import us.bridanix.lighting.util.QrUtils
import us.bridanix.lighting.view.ActivityResultHandler
import us.bridanix.lighting.view.ActivityView

class OnBoardingActivity
  : CoroutineActivity(), ActivityView, QRCodeFragment.QRCodeListener, SuccessFragment.SuccessListener,
    WaitingFragment.InputListener
{
  // Helper objects for requests / state
  private val permissionHelper = PermissionHelper.INSTANCE
  // Each field only refers to a shared singleton; the activity creates none of them.
  private val qrUtils = QrUtils
  private val onBoardingUtils = OnBoardingUtils.instance
  private val plantHolder = PlantHolder.INSTANCE
  private val appPreferences = AppPreferences.instance
  private val onBoarderFactory = OnBoarder.Factory
  private val deviceManager = DeviceManager.instance

  private lateinit var mPresenter: ActivityResultHandler
  private var appContext: Context? = null
  private var wakeManager: PowerManager? = null
  override fun getContext() = appContext
  override fun getPowerManager() = wakeManager

  private var permissionRequestPending = false

  // QR Code scanner and "waiting for device" fragment
  private var contentFragment: OnboardingFragment? = null
  private var inputFragmentView: View? = null
  private var toolbar: CustomToolbar? = null
  private var instructionsView: TextView? = null
  private var cancelScanView: TextView? = null

  // UI Callbacks
  override fun getOnBoardingUtils(): OnBoardingUtils = onBoardingUtils
  override fun getPermissionHelper(): PermissionHelper = permissionHelper
  override fun getOnBoarderFactory(): OnBoarder.Factory = onBoarderFactory
  override fun getDeviceManager() = deviceManager
  override fun getPlantHolder() = plantHolder
  override fun getAppPreferences() = appPreferences
  override fun getQrUtils() = qrUtils

  override fun requestPermissions(vararg permissions: String) {
    // The result comes back in onRequestPermissionsResult with code 123 and is passed to the
    // presenter.
    launch {
      ActivityCompat.requestPermissions(this@OnBoardingActivity, permissions, 123)
    }
  }

  override fun isDeclined(alert: SyncAlert): Boolean
      = alert.isDeclined(this)

  // Called when the activity is first created
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (!resources.getBoolean(R.bool.is_tablet))
    {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    setContentView(R.layout.activity_on_boarding)

    // Without the container the activity returns before the presenter or any fragment is created.
    if (findViewById<View>(R.id.fragment_container) == null)
    {
      Logger.error(TAG, "Error loading OnBoardingActivity()!  Bad state!")
      return
    }

    // Make sure the app may change the system settings
    requestWriteSettingsPermission()

    // Get the power manager
    wakeManager  = baseContext.getSystemService(POWER_SERVICE) as PowerManager
    appContext   = baseContext
    mPresenter   = OnBoardingPresenter(this)

    val fragment = OnboardingFragment().also { contentFragment = it }

    supportFragmentManager.beginTransaction().apply {
      add(R.id.fragment_container, fragment)

      // The views are looked up only after the fragment is added, so views it inflates can be
      // found. Until then these fields are null, which is why every later use goes through a safe
      // call.
      runOnCommit {
        toolbar           = findViewById(R.id.custom_toolbar)
        instructionsView  = findViewById(R.id.instructions)
        cancelScanView    = findViewById(R.id.cancel_scan)
        inputFragmentView = findViewById(R.id.input_fragment)

        cancelScanView?.setOnClickListener {
          endActivity(false, false)
        }
      }
    }.commit()
  }

  override fun onStart() {
    super.onStart()
    // The presenter starts only while no inner fragment is shown, so coming back from a child
    // screen does not restart the flow.
    if (contentFragment?.topFragment == null)
    {
      mPresenter.start()
    }

    // Register the intent receiver
    registerReceiver(NetworkHelper, IntentFilter().apply {
      addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
      addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
    })
  }

  override fun onPause() {
    super.onPause()
    // The screen is kept on only while the activity is in the foreground; onResume sets the flag
    // again.
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onResume() {
    super.onResume()
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  override fun onStop() {
    super.onStop()
    // Unregister the intent receiver
    unregisterReceiver(NetworkHelper)
  }

  // Back navigation is disabled during onboarding
  override fun onBackPressed() {}

  // Get results
  override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
    // Each code here must match the startActivityForResult call that opened the screen: 1 Wi-Fi
    // settings, 10 access points, 11 instructions, 13 device edit, 14 available devices, 15
    // product type. Unknown codes are ignored.
    when (requestCode)
    {
      // Allow Wi-Fi Access
      1 -> mPresenter.start()

      // Access Point choice
      10 -> mPresenter.onAccessPointResult(resultCode, data)

      // Instruction exit
      11 -> {
        // Only RESULT_OK counts as success; cancel and any other code count as failure.
        val success = (resultCode == Activity.RESULT_OK)
        mPresenter.onInstructionsComplete(success, data?.extras)
      }

      // Device edit / name exit
      13 -> mPresenter.onInstructionsResult(data?.extras)

      // Available devices exit
      14 -> mPresenter.onDeviceSsidResult(resultCode, data)

      // Product type exit
      15 -> mPresenter.onProductTypeResult(resultCode, data)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    // 123 comes from requestPermissions() and 124 from requestWriteSettingsPermission(); both
    // numbers must stay in step with those calls.
    when (requestCode)
    {
      // Ask the presenter
      123 ->
      {
        mPresenter.onPermissionsGranted(permissions, grantResults)
      }

      // Check permission
      124 ->
      {
        // Clearing the flag lets requestWriteSettingsPermission() ask again on its next call.
        permissionRequestPending = false
        mPresenter.onPermissionsResult(permissions, grantResults)
      }
    }
  }

  override fun isConfirmed(alert: SyncAlert) = alert.isConfirmed(this)

  override fun showAndAwait(alert: SyncAlert) = alert.showAndAwait(this)

  override fun startIntent(intent: Intent)
  {
    startActivity(intent)
  }

  /**
   * Show the QR code scanner if the camera and location permissions are granted.
   */
  override fun showQrScanner()
  {
    val hasNoCamera  = !permissionHelper.hasPermissions(this, Manifest.permission.CAMERA)
    // Location is required only from API 26 (O); either fine or coarse location is enough.
    val missedCoarse = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) &&
        !permissionHelper.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
        !permissionHelper.hasPermissions(this,Manifest.permission.ACCESS_COARSE_LOCATION)

    // Both checks only log and return; the scanner stays hidden and the caller gets no signal.
    if (hasNoCamera)
    {
      // No camera permission
      Logger.error(TAG, "Attempt to show the camera when CAMERA permission is not enabled -- should not happen")
      return
    }
    else if (missedCoarse)
    {
      // No location permission
      Logger.error(TAG, "Attempt to show the camera when ACCESS_FINE_LOCATION permission is not enabled -- should not happen")
      return
    }

    launch {
      // Start the QR Code scanner fragment
      toolbar?.setTitle(R.string.amb_scan_title)
      toolbar?.visibility = View.VISIBLE
      instructionsView?.text = getString(R.string.amb_scan_instructions)
      instructionsView?.visibility = View.VISIBLE
      cancelScanView?.visibility = View.VISIBLE

      // Prepare the input area
      inputFragmentView?.visibility = View.VISIBLE

      val fragment = CameraScanFragment()
      contentFragment?.showFragment(fragment, null, false)
    }
  }

  /**
   * Open the Wi-Fi settings
   */
  override fun openWifiSettings()
  {
    // setIntent replaces the activity's own intent, and the next line reads that replacement back
    // through intent. NO_HISTORY keeps the settings screen out of the back stack.
    setIntent(Intent(Settings.ACTION_WIFI_SETTINGS)
      .also { it.flags = Intent.FLAG_ACTIVITY_NO_HISTORY })
    startActivityForResult(intent, 1)
  }

  override fun canWriteSettings() = if (SDK_INT == Build.VERSION_CODES.M) {
    Settings.System.canWrite(this)
  } else {
    true
  }

  override fun requestWriteSettingsPermission() {
    // Guards against a second request while one is outstanding; the flag is cleared only when a
    // result with code 124 arrives in onRequestPermissionsResult.
    if (permissionRequestPending) return
    // canWriteSettings() checks canWrite only when SDK_INT is exactly M and returns true on every
    // other level, so this request and the settings screen are only reached on that API level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canWriteSettings())
    {
      permissionRequestPending = true
      arrayOf(
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.WRITE_SETTINGS)
        .also { ActivityCompat.requestPermissions(this, it, 124) }

      startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
        data = Uri.parse("package:${packageName}")
      })
    }
  }

  override fun setTasksEnabled(enabled: Boolean)
  {
    launch {
      try
      {
        // Update the tasks of the waiting fragment
        (contentFragment?.topFragment as? WaitingFragment)?.setTasksEnabled(enabled)
      }
      catch (ex: Exception)
      {
        Logger.errorWithException(TAG, "Unable to update tasks", ex)
      }
    }
  }

  /**
   * Close the activity and return whether support should be contacted
   */
  override fun endActivity(success: Boolean, contactSupport: Boolean)
  {
    val resultIntent = Intent().let {
      // Support argument
      it.putExtra("contactSupport", contactSupport)
      it
    }
    // The result code is RESULT_OK on success and RESULT_CANCELED otherwise; the contactSupport
    // extra is returned either way.
    setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED, resultIntent)
    finish()
  }

  // Show the available devices screen
  override fun showAvailableDevices(availableDevices: List<String>)
  {
    setIntent( Intent(this, AvailableDevicesActivity::class.java) )
    // The list travels as one comma-joined string, e.g. listOf("a", "b") becomes "a,b".
    intent.putExtra("availableDevices", availableDevices.joinToString(","))
    startActivityForResult(intent, 14)
  }

  // Show the access point dialog
  override fun showNetworks(list : ArrayList<ApInfo>?, ssid : String?, password : String?)
  {
    val intent = Intent(this, AccessPointActivity::class.java).apply {
      putParcelableArrayListExtra("accessPoints", list)
      putExtra("ssid", ssid)
      putExtra("password", password)
    }
    startActivityForResult(intent, 10)
  }

  // Show the instructions dialog
  override fun showInstructions(instructions: ArrayList<Instruction>?, qrCode: String?)
  {
    val intent = Intent(this, InstructionsActivity::class.java).apply {
      // Sequence of required actions
      putParcelableArrayListExtra("instructions", instructions)
      putExtra("qrCode", qrCode)
    }
    startActivityForResult(intent, 11)
  }

  // Ask for the product type of the device
  override fun askProductType(ssid : String)
  {
    setIntent( Intent(this, PromptProductTypeActivity::class.java) )
    intent.putExtra("deviceSSID", ssid)
    startActivityForResult(intent, 15)
  }

  override fun showDeviceEdit(name: String, icon: String, macAddress : String, productType : DeviceType2)
  {
    launch {
      val intent = Intent(this@OnBoardingActivity, DeviceEditActivity::class.java).apply {
        putExtra("deviceName", name)
        putExtra("deviceIconOn", icon)
        putExtra("macAddress", macAddress)
        putExtra("productType", Gson().toJson(productType))
      }
      startActivityForResult(intent, 13)

      // The header views are hidden after the edit screen is launched, so they are already gone
      // when this activity is shown again.
      toolbar?.visibility = View.GONE
      instructionsView?.visibility = View.GONE
      cancelScanView?.visibility = View.GONE
    }
  }

  override fun showTasks(tasks: ArrayList<String>) {
    launch {
      // An empty list only logs a warning and leaves the current fragment in place.
      if (tasks.any())
      {
        try
        {
          // Check if a previous one exists
          val fragment = contentFragment?.topFragment
          // An existing waiting fragment is updated in place instead of being replaced, so its
          // state survives repeated calls.
          if (fragment is WaitingFragment)
          {
            // Update the tasks
            fragment.setTasks(tasks)
          }
          else
          {
            // Create a new instance
            val args = Bundle().let {
              // Save the tasks
              it.putStringArrayList("tasks", tasks)
              it
            }

            // Prepare the UI to start
            instructionsView?.visibility = View.GONE
            cancelScanView?.visibility = View.GONE

            // Show the waiting fragment
            contentFragment?.showFragment(WaitingFragment(), args, false)
          }
        }
        catch (ex: Exception)
        {
          Logger.errorWithException(TAG, "Unable to show tasks", ex)
        }
      }
      else
      {
        // No tasks
        Logger.warn(TAG, "No tasks to display in the waiting fragment")
      }
    }
  }

  override fun showSuccess() {
    launch {
      try
      {
        // Create the "Finished!" fragment
        val fragment = SuccessFragment()
        fragment.setListener(this@OnBoardingActivity)

        toolbar?.visibility = View.GONE
        instructionsView?.visibility = View.GONE
        cancelScanView?.visibility = View.GONE

        // Show the "Finished!" fragment
        contentFragment?.showFragment(fragment, null, false)
      }
      catch (ex: Exception)
      {
        Logger.error(TAG, ex.toString())
      }
    }
  }
  /**
   * Callback that allow showing the input widget
   */
  override fun onInputReceived() {
    inputFragmentView?.visibility = View.VISIBLE
  }

  /**
   * Called when the user gives a response to a dialog prompt to help set up a device
   *
   * @param choice
   */
  override fun onSetupChoice(choice: Boolean) {
    mPresenter.setProceedState(choice)
  }

  // Got QR code data
  override fun onCodeSubmitted(data: String, callingFragment: QRCodeFragment) {
    Logger.debug(TAG, "QR Data $data")

    // Remove the QR Code scanner fragment
    launch {
      contentFragment?.removeInputFragment(CameraScanFragment())
      inputFragmentView?.visibility = View.INVISIBLE
      instructionsView?.visibility = View.INVISIBLE
      cancelScanView?.visibility = View.INVISIBLE
    }

    // The presenter receives the data right away without waiting for the launched UI update to
    // run.
    mPresenter.onQrCodeScanned(data)
  }

  // Got an array of devices
  override fun onDevicesScanned(availableDevices: List<String>) {
    Logger.debug(TAG, "Available Devices ${availableDevices.joinToString(", ")}")

    // Remove the QR Code scanner fragment
    launch {
      contentFragment?.removeInputFragment(CameraScanFragment())
      inputFragmentView?.visibility = View.INVISIBLE
      instructionsView?.visibility = View.INVISIBLE
      cancelScanView?.visibility = View.INVISIBLE
    }

    // As with a QR code, the presenter is called without waiting for the scanner to be removed.
    mPresenter.onDevicesAvailable(availableDevices)
  }

  companion object {
    // UI tag
    private val TAG = OnBoardingActivity::class.java.simpleName
  }
}
