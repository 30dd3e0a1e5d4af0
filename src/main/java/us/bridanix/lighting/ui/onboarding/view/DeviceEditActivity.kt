/*
 * Shows a screen where the user names a device and picks its icon, either for a device being set
 * up or for one already known to DeviceManager. onCreate reads the intent extras and any matching
 * device, then wires the toolbar, the icon grid, the name field and the submit button. Submit
 * passes the name to saveDevice, which validates it through DeviceManager. On a valid name it
 * caches the name and icons in AppPreferences, returns them to the caller, pushes them to an
 * existing device on a background thread and finishes. The DeviceManager cache is also saved and
 * restored with the instance state.
 */
package us.bridanix.lighting.ui.onboarding.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import kotlinx.coroutines.launch
import us.bridanix.ambient.R
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.DeviceIcons
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.DeviceType2
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.Metric
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.StopWatch
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.util.VibratingCharFilter
import us.bridanix.lighting.presenter.ItemsList
import us.bridanix.lighting.device.Device as Endpoint
import us.bridanix.lighting.ui.CoroutineActivity
import us.bridanix.lighting.ui.adapters.IconAdapter
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.ui.widgets.FontIconButton

/**
 * Lets the user name a device and choose its icon, either for a newly added device or for an existing one.
 */
class DeviceEditActivity : CoroutineActivity() {
    /**
     * The device found by the "moduleId" extra; non-null means an existing device is being edited,
     * null means the new-device flow.
     */
    private var endpoint: Endpoint? = null
    /**
     * Taken from the endpoint's controller when there is one, otherwise from the "macAddress"
     * extra; saveDevice uses it as the preferences key.
     */
    private var macAddress: String? = null
    /**
     * Assigned at the end of onCreate; the submit listener reads it only on a click, which happens
     * after assignment.
     */
    private lateinit var spinnerView: ProgressBar
    private var productType: DeviceType2? = null

    /**
     * Mirrors endpoint != null and decides up navigation, what cancel does and whether back is
     * allowed.
     */
    private var isEditing = false
    /**
     * The starting name; a name submitted empty falls back to it.
     */
    private var deviceName = ""

    public override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Phones are locked to portrait; tablets keep free rotation.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_device_edit)

        // The "deviceName" extra is read after the endpoint, so it overrides the endpoint's own
        // name.
        intent.getStringExtra("moduleId")?.also {
            endpoint = DeviceManager.findDeviceById(it) as? Endpoint
            deviceName = endpoint?.name ?: ""
        }
        intent.getStringExtra("deviceName")?.also { deviceName = it }

        // Icon precedence: string resource default, then the "deviceIconOn" extra, then the
        // endpoint's "deviceIconOn" property set below, which wins last.
        var deviceIconOn = intent.getStringExtra("deviceIconOn") ?: resources.getString(R.string.amb_icon_light_on)
        macAddress = endpoint?.controller?.toString() ?: intent.getStringExtra("macAddress")

        val endpointModel = endpoint?.viewModel
        // The device tag lookup comes first; only when it gives null is the "productType" extra
        // parsed as JSON.
        productType = DeviceType2.lookup.fromTag(endpointModel?.deviceTag) ?: Gson().fromJson(intent.getStringExtra("productType"), DeviceType2::class.java)
        isEditing = endpoint != null

        val screenTitleResId = if (endpoint != null) R.string.amb_edit_device_title else R.string.amb_customize_device
        endpoint?.properties?.get("deviceIconOn")?.also {
            deviceIconOn = it
        }

        val customToolbar: CustomToolbar = findViewById(R.id.custom_toolbar)!!
        val deviceNameIconView: TextView = findViewById(R.id.device_setup_name_icon)!!
        val deviceIconList: GridView = findViewById(R.id.icon_grid)!!
        val deviceNameEditText: EditText = findViewById(R.id.device_setup_name_edittext)!!
        val deviceNameClearView: FontIcon = findViewById(R.id.device_setup_name_clear)!!
        val submitButton: FontIconButton = findViewById(R.id.device_setup_submit)!!
        val cancelAction: TextView = findViewById(R.id.cancel)!!
        // The adapter starts with the grid cell matching the resolved icon name selected.
        val deviceIconAdapter = IconAdapter(this, DeviceIcons.getIconEntries())
        deviceIconAdapter.selectByIconName(deviceIconOn)

        // Sort out toolbar and associated navigational behavior
        setSupportActionBar(customToolbar)
        // The up arrow appears only when editing, and the action bar title is hidden because the
        // title is set on the custom toolbar.
        supportActionBar?.let { actionBar ->
            if (isEditing) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeButtonEnabled(true)
            }
            actionBar.setDisplayShowTitleEnabled(false)
        }
        customToolbar.title = getString(screenTitleResId)
        // When editing, navigation and cancel just finish without setting a result; in the
        // new-device flow cancel goes through cancel(), which reports a cancel result.
        if (isEditing) {
            customToolbar.setNavigationOnClickListener {
                finish()
            }
            cancelAction.visibility = View.VISIBLE
            cancelAction.setOnClickListener {
                finish()
            }
        } else {
            cancelAction.visibility = View.VISIBLE
            cancelAction.setOnClickListener {
                cancel()
            }
        }

        // Bind references for display of selected icon
        deviceNameIconView.text = deviceIconOn

        deviceIconList.adapter = deviceIconAdapter
        // Taps on the icon that is already selected are ignored; a new pick redraws the grid and
        // updates the preview glyph beside the name.
        deviceIconList.setOnItemClickListener { _, _, position, _ ->
            if (position != deviceIconAdapter.selectedIndex) {
                deviceIconAdapter.selectedIndex = position
                deviceIconAdapter.notifyDataSetChanged()

                val icon = deviceIconAdapter.getItem(position)
                deviceNameIconView.text = resources.getString(icon.onIconRes)
            }
        }

        // The hint repeats the starting name, so it stays visible after the field is cleared.
        deviceNameEditText.hint = deviceName
        deviceNameEditText.setText(deviceName)
        // VibratingCharFilter is appended to the field's existing input filters rather than
        // replacing them.
        deviceNameEditText.filters = VibratingCharFilter.appendFilter(deviceNameEditText.filters, VibratingCharFilter(this@DeviceEditActivity))
        deviceNameEditText.addTextChangedListener(SubmitButtonWatcher(submitButton))
        deviceNameClearView.setOnClickListener(ClearTextClickListener(deviceNameEditText))

        submitButton.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
            // An empty field is refilled with the starting name, so clearing "Lamp" and submitting
            // saves "Lamp".
            if (deviceNameEditText.text.toString().isEmpty()) {
                deviceNameEditText.setText(deviceName)
            }

            val userText = deviceNameEditText.text.toString()
            var deviceIconOn: String? = null
            var deviceIconOff: String? = null
            // A negative selectedIndex means no icon is selected, so both icon strings stay null.
            if (deviceIconAdapter.selectedIndex >= 0) {
                deviceIconOff = deviceIconAdapter.getIconText(deviceIconAdapter.selectedIndex, false)
                deviceIconOn = deviceIconAdapter.getIconText(deviceIconAdapter.selectedIndex, true)
            }
            // The spinner stays up until saveDevice ends; error paths hide it, and success
            // finishes the screen.
            spinnerView.visibility = View.VISIBLE
            this@DeviceEditActivity.saveDevice(userText, deviceIconOn, deviceIconOff)
        }

        spinnerView = findViewById(R.id.editScene_progressSpinner)!!
        spinnerView.visibility = View.GONE
    }

    /**
     * In the new-device flow back is swallowed, leaving submit or cancel as the only exits.
     */
    override fun onBackPressed() {
        if (isEditing) {
            super.onBackPressed()
        }
    }

    /**
     * Runs in the activity's coroutine scope. Each invalid validation result logs, toasts and
     * hides the spinner but keeps the screen open for another try; any other result counts as
     * valid.
     */
    private fun saveDevice(deviceName: String, deviceIconOn: String?, deviceIconOff: String?) {
        launch {
            val configResults = DeviceManager.instance.getDeviceConfig(endpoint, deviceName, macAddress)
            when (configResults) {
                ItemsList.ValidationResult.INVALID_LENGTH -> {
                    Logger.error(TAG, "Error! $deviceName is not a valid name")

                    Toast.makeText(this@DeviceEditActivity, R.string.amb_enter_valid_name, Toast.LENGTH_SHORT).show()
                    hideSpinnerOnError()
                }
                ItemsList.ValidationResult.INVALID_DUPLICATE_DEVICE -> {
                    Logger.error(TAG, "Error! $deviceName is not a unique name - duplicate device")
                    Toast.makeText(this@DeviceEditActivity, getString(R.string.amb_enter_unique_name, "devices"), Toast.LENGTH_SHORT).show()
                    hideSpinnerOnError()
                }
                ItemsList.ValidationResult.INVALID_DUPLICATE_SCENE -> {
                    Logger.error(TAG, "Error! $deviceName is not a unique name - duplicate scene")
                    Toast.makeText(this@DeviceEditActivity, getString(R.string.amb_enter_unique_name, "scenes"), Toast.LENGTH_SHORT).show()
                    hideSpinnerOnError()
                }
                ItemsList.ValidationResult.INVALID_DUPLICATE_GROUP -> {
                    Logger.error(TAG, "Error! $deviceName is not a unique name - duplicate group")
                    Toast.makeText(this@DeviceEditActivity, getString(R.string.amb_enter_unique_name, "groups"), Toast.LENGTH_SHORT).show()
                    hideSpinnerOnError()
                }
                else -> {
                    Logger.debug(TAG, "$deviceName is valid")

                    // Preferences are keyed by the MAC with colons removed, for example "AA:BB:CC"
                    // becomes "AABBCC". Nothing is cached when no MAC is known.
                    macAddress?.also { mac ->
                        val macId = mac.replace(":", "")
                        AppPreferences.instance.also { prefs ->
                            prefs.setName(macId, deviceName, null, null)
                            prefs.setCachedDeviceType(macId, productType, null, null)
                            prefs.setCachedIconOn(macId, deviceIconOn, null, null)
                            prefs.setCachedIconOff(macId, deviceIconOff, null, null)
                        }
                    }

                    // The caller gets the name, both icon strings, the MAC and the product type as
                    // result extras.
                    var payload = Intent()
                        .putExtra("name", deviceName)
                        .putExtra("deviceIconOn", deviceIconOn)
                        .putExtra("deviceIconOff", deviceIconOff)
                        .putExtra("macAddress", macAddress)
                        .putExtra("productType", productType)
                    setResult(Activity.RESULT_OK, payload)

                    // Only an existing device gets a remote update. It runs on a background
                    // thread, and StopWatch marks record success or failure with the network
                    // status.
                    endpoint?.let {
                        ThreadHelper.runOnBackgroundThread {
                            var timer = StopWatch("Device Update", Metric.NetworkTimer)
                            if (it.setNameAndIconsAsync(deviceName, DeviceIcons.buildIconMap(deviceIconOn, deviceIconOff), true)) {
                                timer.mark("Success")
                            } else {
                                ThreadHelper.runOnBackgroundThread {
                                    timer.mark("Failure", Metric.NetworkFailure, mapOf("User's Network" to NetworkHelper.describeStatus()))
                                }
                            }
                        }
                    }

                    // The screen finishes right away and does not wait for the background device
                    // update.
                    finish()
                }
            }
        }
    }

    /**
     * Cancel also returns RESULT_OK, so callers must check the "cancel" extra rather than the
     * result code.
     */
    private fun cancel() {
        launch {
            setResult(Activity.RESULT_OK, Intent().putExtra("cancel", true))
            finish()
        }
    }

    /**
     * The DeviceManager cache goes into the bundle so a recreated activity can restore it in
     * onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        DeviceManager.instance.saveCache(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        DeviceManager.instance.restoreCache(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Only the spinner is reset; the entered name and the chosen icon stay as they are for a
     * retry.
     */
    private fun hideSpinnerOnError() {
        spinnerView.visibility = View.GONE
    }

    companion object {
        private val TAG = DeviceEditActivity::class.java.simpleName
    }

}
