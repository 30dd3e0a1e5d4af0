/*
 * Creates a new group or edits an existing one, depending on whether the launching intent carries
 * a "groupId" extra. onCreate resolves the group and its config through DeviceManager, then fills
 * a name field and a checklist of device types from them. Each name keystroke or
 * "groupDevicesUpdated" broadcast rebuilds the working GroupConfig from those views and re-enables
 * or disables the OK button from its validity. OK reads the config once more, validates the name
 * on a background thread, and on success creates or updates the group and finishes. mRows is the
 * state shared between building the checklist and reading it back.
 */
package us.bridanix.lighting.ui.groups

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.ActionBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.view.GroupDevice as IGroup
import us.bridanix.lighting.model.GroupConfig
import us.bridanix.lighting.presenter.ItemsList
import us.bridanix.lighting.device.cloud.Group
import us.bridanix.lighting.ui.CoroutineActivity
import us.bridanix.lighting.ui.adapters.ExpRowAdapter
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.ui.widgets.FontIconButton
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowGroupConfigItem
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.OnBoardingUtils
import us.bridanix.lighting.util.OnboardingController
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.util.VibratingCharFilter

class GroupEditActivity : CoroutineActivity() {

    /**
     * Working copy of the group, replaced by readGroupConfig on every edit; its isValid flag alone
     * decides whether OK is enabled.
     */
    private lateinit var mGroupConfig: GroupConfig
    /**
     * Null means add mode: it picks the toolbar title, makes readGroupConfig emit an empty id and
     * gives validateName nothing to look up.
     */
    private var mGroupId: String? = null
    /**
     * The existing group, or null in add mode or when the lookup result is not an IGroup;
     * saveGroup uses it to choose update over create.
     */
    private var mGroup: IGroup? = null

    /**
     * Cleared and refilled in place by buildRows; readGroupConfig reads the checked state of these
     * same row objects.
     */
    private lateinit var mRows: MutableList<ExpRowGroupConfigItem>


    private lateinit var mGroupName: EditText
    private lateinit var mClearFontIcon: FontIcon
    private lateinit var mOkButton: FontIconButton

    private lateinit var spinnerLayout: FrameLayout

    private lateinit var toolbar: CustomToolbar
    private var mActionBar: ActionBar? = null

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the screen is
     * stopped are not seen.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            if (action != null) {
                when (action) {
                    "presentAppRatingPrompt" -> OnboardingController.INSTANCE.showPendingAlert(this@GroupEditActivity)
                    "groupDevicesUpdated" -> updateGroupConfig()
                }
            }
        }
    }


    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before buildRows runs further down in onCreate.
        mRows = ArrayList()

        // Phones are locked to portrait, while tablets keep the system's orientation handling.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_groups)

        if (intent.hasExtra("groupId")) {
            val groupId = intent.getStringExtra("groupId")
            mGroupId = groupId
            mGroup = DeviceManager.instance.findDeviceByName(groupId) as? IGroup
            val groupConfig = mGroup?.groupConfig
            // A placeholder config fills the lateinit field because finish() does not end
            // onCreate, and the code below still reads mGroupConfig.name.
            if (groupConfig == null) {
                mGroupConfig = GroupConfig("", "")
                Toast.makeText(this@GroupEditActivity, "There was a problem reading the group", Toast.LENGTH_LONG).show()
                finish()
            } else {
                mGroupConfig = groupConfig
            }
        } else {
            // This is the add group scenario
            mGroupId = null
            val defaultGroupName = getString(R.string.amb_device_type_name_group)
            // A new group starts with the default group type name made unique by OnBoardingUtils,
            // plus an empty id.
            val uniqueName = OnBoardingUtils.generateUniqueDeviceName(defaultGroupName)
            mGroupConfig = GroupConfig("", uniqueName)
        }
        toolbar = findViewById<View>(R.id.custom_toolbar) as CustomToolbar
        setSupportActionBar(toolbar)
        mActionBar = supportActionBar
        if (null != mActionBar) {
            mActionBar!!.setDisplayHomeAsUpEnabled(true)
            mActionBar!!.setHomeButtonEnabled(true)
            mActionBar!!.setDisplayShowTitleEnabled(false)
        }
        val titleId = if (mGroupId == null) R.string.amb_new_group else R.string.amb_edit_group
        toolbar.setTitle(titleId)
        toolbar.setNavigationOnClickListener { finish() }
        spinnerLayout = findViewById<View>(R.id.editScene_progressSpinner) as FrameLayout

        mGroupName = findViewById<View>(R.id.edit_group_name) as EditText
        mGroupName.setText(mGroupConfig.name)
        // Add the character filter to the field's existing filters
        val originalFilters = mGroupName.filters
        mGroupName.filters = VibratingCharFilter.appendFilter(originalFilters, VibratingCharFilter(this@GroupEditActivity))
        mGroupName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Runs on every change, including the setText("") from the clear icon, so the OK
            // button follows validity live.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                updateGroupConfig()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        mClearFontIcon = findViewById<View>(R.id.group_name_clear) as FontIcon
        mClearFontIcon!!.setOnClickListener { mGroupName.setText("") }

        val recyclerView = findViewById<View>(R.id.recyclerview) as RecyclerView

        val rowLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerView.layoutManager = rowLayoutManager
        val mAdapter = ExpRowAdapter()
        recyclerView.adapter = mAdapter
        // Rows are built only after mGroup is set, because isDeviceInGroup reads it to pre-check
        // them.
        mAdapter.getRowManager().replaceRows(buildRows())
        mAdapter.notifyDataSetChanged()
        mOkButton = findViewById<View>(R.id.ok_button) as FontIconButton
        mOkButton!!.setOnClickListener { saveAndFinish() }

        // Sets the initial enabled state from the config loaded or generated above.
        updateOkButton()

    }

    /**
     * Restores the DeviceManager cache from the same bundle that onSaveInstanceState wrote it to,
     * before the framework restores the views.
     */
    override protected fun onRestoreInstanceState(savedInstanceState: Bundle) {
        DeviceManager.instance.restoreCache(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        DeviceManager.instance.saveCache(savedInstanceState)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction("groupDevicesUpdated")
        filter.addAction("presentAppRatingPrompt")
        LocalBroadcastManager.getInstance(Application.getInstance().applicationContext).registerReceiver(mReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(Application.getInstance().applicationContext).unregisterReceiver(mReceiver)
    }

    /**
     * Returns false when the name fails validation, since validateName has already shown the
     * error. Otherwise it hands the store to another background thread and returns true at once,
     * without waiting for or checking the result of the create or update.
     */
    private fun saveGroup(config: GroupConfig): Boolean {
        if (!validateName(config.name)) {
            return false
        }
        // Captured before dispatch so the background block decides between update and create from
        // the state at save time.
        val isUpdate = mGroup != null
        // Store the group on a background thread
        ThreadHelper.runOnBackgroundThread {
            if (isUpdate) {
                mGroup?.updateGroup(config, null)
            } else {
                Group.createGroup(config)
            }
        }

        return true
    }

    /**
     * Makes one row per device type known to DeviceManager, each pre-checked if it is already in
     * the group and shown with the device picker layout. It returns mRows itself, not a copy.
     */
    private fun buildRows(): List<ExpRowGroupConfigItem> {
        val rows = mRows
        rows.clear()

        val locationList = DeviceManager.instance.getDeviceTypes()

        val uiDeviceTypes: MutableList<ExpRowGroupConfigItem>
        uiDeviceTypes = ArrayList<ExpRowGroupConfigItem>(locationList.size)
        for (f in locationList) {
            uiDeviceTypes.add(ExpRowGroupConfigItem(f, isDeviceInGroup(f)))
        }
        rows.addAll(uiDeviceTypes)

        for (row in rows) {
            row.setViewIdValue(R.layout.exprow_device_picker)

        }
        return rows
    }

    /**
     * Hands the existing group (null in add mode) and the name to DeviceManager.getDeviceConfig
     * and turns the result into a message. For example, INVALID_DUPLICATE_SCENE logs a warning,
     * formats the unique-name text with "scenes", shows the dialog and returns false. A result
     * other than the four handled ones counts as valid.
     */
    private fun validateName(name: String): Boolean {
        val f = mGroupId?.let { DeviceManager.instance.findDeviceByName(it) }
        val error = DeviceManager.getDeviceConfig(f, name)
        var message: String? = null

        if (error.equals(ItemsList.ValidationResult.INVALID_LENGTH)) {
            message = getString(R.string.amb_enter_valid_name)
            Logger.warn(TAG, "Error! $name is not a valid name")
        } else if (error.equals(ItemsList.ValidationResult.INVALID_DUPLICATE_DEVICE) || error.equals(ItemsList.ValidationResult.INVALID_DUPLICATE_SCENE) || error.equals(ItemsList.ValidationResult.INVALID_DUPLICATE_GROUP)) {
            val type: String
            if (error.equals(ItemsList.ValidationResult.INVALID_DUPLICATE_DEVICE)) {
                Logger.warn(TAG, "Error! $name is not a unique name - duplicate device")
                type = "devices"
            } else if (error.equals(ItemsList.ValidationResult.INVALID_DUPLICATE_SCENE)) {
                Logger.warn(TAG, "Error! $name is not a unique name - duplicate scene")
                type = "scenes"
            } else {
                Logger.warn(TAG, "Error! $name is not a unique name - duplicate group")
                type = "groups"
            }
            message = getString(R.string.amb_enter_unique_name, type)
        }

        if (null != message) {
            showError(R.string.amb_onboarding_error_title, message)
            return false
        }

        return true
    }

    /**
     * Items follow the order of the checked rows, and the id is the empty string in add mode.
     */
    private fun readGroupConfig(): GroupConfig {
        val groupName = mGroupName.getText().toString()

        val selRows = mRows.filter { it.isChecked() }
        val groupItems = selRows.map { it.toGroupItem() }
        val scenes = ArrayList(groupItems)
        return GroupConfig(if (null == mGroupId) "" else mGroupId!!, groupName, scenes)
    }

    /**
     * Returns true at the first group item whose moduleId equals either the device's module id or
     * its model name. Add mode and a config with no items both give false.
     */
    private fun isDeviceInGroup(f: Device): Boolean {
        if (mGroup != null) {
            val groupConfig = mGroup!!.groupConfig
            if (groupConfig != null && groupConfig.items != null) {
                for (groupItem in groupConfig.items!!) {
                    if (groupItem.moduleId == f.getModuleId()) {
                        return true
                    } else if (groupItem.moduleId == f.viewModel.deviceModel?.model) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun isConfigValid(): Boolean {
        return mGroupConfig.isValid
    }

    private fun updateGroupConfig() {
        mGroupConfig = readGroupConfig()
        updateOkButton()
    }

    private fun saveAndFinish() {
        val selectedScene = readGroupConfig()
        mGroupConfig = selectedScene
        commitGroup(selectedScene)
    }

    /**
     * The button is made unclickable right away so a second tap cannot start another commit. The
     * background block then posts the spinner to the UI thread and runs validation, whose dialog
     * is itself posted to Main. On failure it posts a step that makes the button clickable again
     * and hides the spinner.
     */
    private fun commitGroup(selectedScene: GroupConfig) {
        // Validate and save on a background thread, updating the views on the ui thread
        mOkButton.isClickable = false
        ThreadHelper.runOnBackgroundThread {
            ThreadHelper.runOnUiThread {
                spinnerLayout.visibility = View.VISIBLE
                mOkButton.isClickable = false
            }
            if (saveGroup(selectedScene)) {
                // Runs while the group store is still in progress on its own thread, because
                // saveGroup does not wait for it.
                SyncAlert.showIfIdle(this@GroupEditActivity)
                finish()
            } else {
                ThreadHelper.runOnUiThread {
                    mOkButton.isClickable = true
                    spinnerLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun showError(titleResId: Int, errorMessage: String) {
        // Validation calls this from a background thread, so the dialog is launched on the main
        // dispatcher.
        launch(Dispatchers.Main) {
            val sync = SyncAlert(
                    titleResId, errorMessage,
                    R.string.ok
            )
            sync.showAlert(this@GroupEditActivity)
        }
    }

    private fun updateOkButton() {
        // Reflects the last config built by readGroupConfig, or the config set in onCreate before
        // any edit.
        mOkButton.isEnabled = isConfigValid()
    }

    companion object {

        private val TAG = GroupEditActivity::class.java.simpleName
    }
}
