/*
 * Builds a settings screen that lists one expandable group per device type from DeviceManager,
 * with status, trim, phase, version and IP rows under each group. A pull-to-refresh gesture asks
 * the repository to update on the IO dispatcher. The spinner stays on until an
 * "ocfDeviceListUpdated" broadcast arrives. That broadcast stops the spinner, rebuilds the options
 * menu and reloads the rows. The menu holds an icon action view that opens a devices-unavailable
 * SyncAlert when tapped.
 */
package us.bridanix.lighting.ui.settings

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import us.bridanix.ambient.R
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.ui.widgets.expRows.ExpRowFragment
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowLabel
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowRangeSlider
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItemPhase
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowStatusItem
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowValueItem
import us.bridanix.lighting.ui.widgets.expansionrow.FirmwareVersionItem
import us.bridanix.lighting.ui.widgets.expansionrow.HardwareVersionItem
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.view.Controllable
import us.bridanix.lighting.view.ExpandableRow

class CustomSettingsFragment : ExpRowFragment() {

    companion object {
        /**
         * Used as the Logger tag when the device-list broadcast is handled.
         */
        private val TAG = CustomSettingsFragment::class.java.simpleName
    }


    /**
     * Supplies the screen title resource to the base fragment.
     */
    override val titleResId: Int? get() = R.string.settings_custom_settings

    /**
     * Assigned in onViewCreated, so the broadcast handler that clears its spinner must not run
     * before the view exists, or the lateinit access throws.
     */
    private lateinit var mSwipeRefreshLayout : SwipeRefreshLayout

    /**
     * The repository refresh and sync alert run on Dispatchers.IO. The swipe spinner is
     * not cleared here but when the "ocfDeviceListUpdated" broadcast arrives.
     */
    private fun refreshView() {
        launch {
            withContext(Dispatchers.IO) {
                DeviceManager.repository.updateWithLocal()
                SyncAlert.showIfIdle(activity)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion throws if the layout has no view with this id.
        mSwipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swiperefresher)!!
        // Each pull calls refreshView, which does not stop the spinner itself.
        mSwipeRefreshLayout.setOnRefreshListener {refreshView()}
        setShowUpArrow(true)

        // Turns the options menu on and invalidates it, so onCreateOptionsMenu builds the icon
        // action view.
        refreshOptionsMenu()

    }

    /**
     * Returns the groups in the order getDeviceTypes gives them, so an empty device list yields an
     * empty screen. A non-Controllable device gets four children (status, hardware version,
     * firmware version, IP). A Controllable one gets six, because trim and phase come right after
     * status.
     */
    override fun getRows(): List<ExpandableRow> {
        val rows = mutableListOf<ExpandableRow>()

        DeviceManager.getDeviceTypes().forEach {

            // Take each device and create a label row from it as a group parent row; the
            // device's setting rows are attached below it as children.
            val  deviceName = ExpRowLabel(
                    it.name
            )

            deviceName.addChild(ExpRowStatusItem(getString(R.string.settings_connection_status),getString(R.string.settings_connection_status_help), it ))

            // The smart cast lets the slider and toggle rows take the device as a Controllable.
            if (it is Controllable) {

                val trimRow = ExpRowRangeSlider(getString(R.string.settings_trim_title),
                        getString(R.string.settings_trim_help),getString(R.string.settings_trim_min), getString(R.string.settings_trim_max),
                        it)
                // Chooses the layout the slider row is drawn with.
                trimRow.setViewIdValue(R.layout.exprow_range_slider)
                deviceName.addChild(trimRow)

                val phaseRow = ExpRowResItemPhase(getString(R.string.settings_set_phase),
                        getString(R.string.settings_phase_help), getString(R.string.settings_forward), getString(R.string.settings_reverse),
                        it)
                // The phase row uses the toggle layout to switch between its forward and reverse
                // labels.
                phaseRow.setViewIdValue(R.layout.exprow_toggle)
                deviceName.addChild(phaseRow)
            }

            deviceName.addChild(HardwareVersionItem(getString(R.string.settings_firmware_version),getString(R.string.settings_firmware_version_help), it ))

            deviceName.addChild(FirmwareVersionItem(getString(R.string.settings_software_version),getString(R.string.settings_software_version_help), it ))

            deviceName.addChild(ExpRowValueItem(getString(R.string.settings_ip_address),getString(R.string.settings_ip_address_help), it ))

            rows.add(deviceName)
        }

        return rows
    }

    override fun getLayoutId(): Int {
        return R.layout.exprow_fragment_custom_settings
    }

    override fun onBroadcastReceived(intent: Intent?) {
        super.onBroadcastReceived(intent)

        // A null intent or any other action falls through with no effect.
        when (intent?.action) {
            "ocfDeviceListUpdated" -> {
                Logger.debug(TAG, "Notified devices updated - update list and refresh menu")
                refreshOptionsMenu()
                // Ends the refresh spinner that refreshView left running.
                mSwipeRefreshLayout.isRefreshing = false
                launch {
                    // Rebuilds the rows so they match the updated device list.
                    reloadRows()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Also called in onViewCreated, so the up arrow is requested at both lifecycle points.
        setShowUpArrow(true)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun refreshOptionsMenu() {
        // Must run before invalidation, or the activity would not call back into
        // onCreateOptionsMenu.
        setHasOptionsMenu(true)
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.font_icon_menu, menu)

        // Inflated with no parent, because it is attached below as the menu item's action view.
        val layout = layoutInflater.inflate(R.layout.font_icon_button_layout, null)

        val infoButton = layout.findViewById<FontIcon>(R.id.font_icon)!!
        infoButton.text = getString(R.string.amb_icon_warning_solid)
        // The size is set in pixels, since getDimensionPixelSize has already converted the
        // dimension.
        infoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_icon_size).toFloat())
        // The listener sits on the whole inflated layout, so a tap anywhere on it, not only on the
        // icon, opens the alert.
        layout.setOnClickListener {

            launch {
                // The alert is built and its showAlert called on the IO dispatcher, the same as
                // SyncAlert.showIfIdle in refreshView.
                withContext(Dispatchers.IO) {
                    val alert = SyncAlert(
                            titleResId = R.string.settings_devices_unavailable_title,
                            messageResId = R.string.settings_devices_unavailable_message,
                            positiveResId = R.string.ok,
                            iconResId = R.string.amb_icon_error_solid
                            )

                    alert.showAlert(activity)
                }
            }
        }

        // If the menu or the icon_action item is missing, the safe calls skip this and no action
        // view is set.
        menu?.findItem(R.id.icon_action)?.actionView = layout


    }

}
