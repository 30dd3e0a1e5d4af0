/*
 * Shows one device as an expandable list row and turns taps on its icon into power toggles or
 * alerts. The row registers itself as the device's listener when it is built and unregisters in
 * onRecycle. Device updates arrive through deviceUpdating and refreshState, and reach the screen
 * only after bind has stored a holder. Binding runs bindDevice, then showDevice, which in turn
 * calls showPending, updateState and setLabel. A tap on the icon checks, in order, whether the
 * device is reachable, whether its load is faulted and whether its firmware is outdated, and
 * otherwise flips its power. The dialogs use the context captured in createHolder.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.LayoutRes
import android.support.constraint.Guideline
import android.support.v7.widget.AppCompatTextView
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.view.BaseDevice
import us.bridanix.lighting.view.Device
import us.bridanix.lighting.view.ExpandableRow
import us.bridanix.lighting.view.ExpandableRow.RowViewHolder
import us.bridanix.lighting.view.Selectable as Favoriteable
import us.bridanix.lighting.view.Toggleable as Powerable
import us.bridanix.lighting.device.Device as FirmwareDevice
import us.bridanix.lighting.device.Device as RemoteDevice
import us.bridanix.lighting.device.SwitchController
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.DeviceDiscovery
import us.bridanix.lighting.util.FeatureAvailability
import us.bridanix.lighting.util.FirmwareVersions
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.OnBoardingUtils
import us.bridanix.lighting.util.SyncResult
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.util.UiHelper
import us.bridanix.lighting.dialog.SyncAlert

/**
 * One row per device: the device is fixed at construction, and the row keeps listening to it until
 * onRecycle.
 */
open class ExpRowResItem(
    val device: Device
) : ExpandableRow() {

    companion object {
        private val TAG = ExpRowResItem::class.java.simpleName
    }

    /**
     * Applied to the holder only inside bind, so a call to setDividerShown after binding takes
     * effect at the next bind.
     */
    private var dividerShown = true

    /**
     * Stays null until bind succeeds. While it is null, refreshState and onRefresh change nothing
     * on screen.
     */
    private var viewHolder: ExpRowResItemViewHolder? = null

    /**
     * The level dialog calls only onStopTrackingTouch on this listener, after it has set the new
     * progress. If it is null, the bar moves but nothing is notified.
     */
    protected var seekBarListener: SeekBar.OnSeekBarChangeListener? = null

    /**
     * Taken from the parent view in createHolder. The holder's dialogs cast it to Activity, and
     * getIconName reads its resources.
     */
    protected var context: Context? = null
        private set

    init {
        // Registered for the row's lifetime and removed in onRecycle.
        device.addListener(this)
    }

    /**
     * Looks up the icon name for the given power state and the holder's background, then hands
     * both to updateState. Before bind it does nothing.
     */
    private fun refreshState(on: Boolean) {

        viewHolder?.run {

            val iconText = viewHolder?.getIconName(device, on)

            updateState(on, iconText, viewHolder?.getIconBackground(device)
            )
        }


    }

    fun bindContext(view: View) {

        context = view.context
    }

    /**
     * Returns the first child that is an ExpRowButtons, or null. showDevice uses it to disable the
     * buttons while the device is busy.
     */
    fun findChildRow(): ExpRowButtons? {

        for (row in children) {

            if (row is ExpRowButtons) {

                return row
            }
        }

        return null
    }


    /**
     * Captures the context before building the holder, because the holder's icon lookup and
     * dialogs read it.
     */
    override fun createHolder(parentView: View): ExpRowResItemViewHolder {

        bindContext(parentView)

        val v = ExpRowResItemViewHolder(parentView)

        return v
    }

    fun setDividerShown(shown: Boolean) {
        dividerShown = shown
    }

    /**
     * A holder of the wrong type is logged and rejected, and any earlier holder is kept. Otherwise
     * the divider is set and the device drawn before super.bind runs.
     */
    override fun bind(viewHolder: RowViewHolder?) {
        if (viewHolder !is ExpRowResItemViewHolder) {
            Logger.error(TAG, "Error - bind from invalid holder")
            return
        }
        this.viewHolder = viewHolder
        viewHolder.setDividerVisible(dividerShown)
        this.viewHolder?.bindDevice(device)

        super.bind(viewHolder)
    }

    /**
     * Undoes the listener registration from init, so later device events no longer reach this row.
     */
    override fun onRecycle() {
        super.onRecycle()
        device.removeListener(this)
    }

    /**
     * When on is null, the device's own flag is used. A Powerable device that is enabled gives
     * true, and a device that is not Powerable always gives false.
     */
    override fun deviceUpdating(show: Boolean, on: Boolean?) {
        viewHolder?.showPending(show)
        // With no explicit state, falls back to the device's current enabled flag.
        val onState = on ?: (device is Powerable && device.isEnabled)
        refreshState(onState)
    }

    @LayoutRes
    override fun defaultExpandedViewId(): Int
        = R.layout.exprow_ocitem_devices_expanded

    @LayoutRes
    override fun layoutId(): Int
        = R.layout.exprow_ocitem_devices

    /**
     * The row's text is the device's module id, not its display name.
     */
    override fun getText(): String {

        return device.moduleId
    }


    /**
     * showDevice is posted to the UI thread. The child rows are refreshed right after posting, on
     * the calling thread, without waiting for that update.
     */
    override fun onRefresh() {
        if (viewHolder == null) {
            return
        }
        val waiter = BooleanSyncResult()
        ThreadHelper.runOnUiThread {
            (viewHolder as ExpRowResItemViewHolder).showDevice(device)
            waiter.sendBooleanResult(true)
        }


        for (row in children) {

            row.refresh()
        }
    }

    /**
     * Copies the expanded state into device.isFlagged before the base class expands or collapses
     * the row.
     */
    override fun setExpanded(expanded: Boolean): ExpandableRow {
        device.isFlagged = expanded
        super.setExpanded(expanded)
        return this
    }

    /**
     * Every view is looked up by id in init and may be null if the layout lacks it, so each use
     * checks for null.
     */
    open inner class ExpRowResItemViewHolder(parentView: View) : RowViewHolder(parentView) {

        var guideline: Guideline? = null
            private set
        private var iconView: ImageView? = null
        protected open var labelView: TextView? = null

        var progressBar: ProgressBar? = null
            private set
        protected open var fontIconView: AppCompatTextView? = null
        private var seekBarValue: TextView? = null
        var invalidIconView: ImageView? = null
            private set
        var seekBar: SeekBar? = null
            private set
        private var favoriteIcon: FontIcon? = null
        private var scheduleIcon: FontIcon? = null
        /**
         * Holds the last state passed to updateState. A tap requests the opposite of this value.
         */
        private var powerOn: Boolean = false
        /**
         * Read by getTextColorRes, so it must be set before any colour is applied.
         */
        private var pending = false

        /**
         * Uses the BaseDevice property "deviceIconOn" or "deviceIconOff" when it is present and
         * non-empty. Otherwise it falls back to a string resource, which is null if no context has
         * been captured.
         */
        open fun getIconName(device: Device, powerOn: Boolean): String? {

            if (device is BaseDevice && device.properties != null) {

                val iconKey = if (powerOn) "deviceIconOn" else "deviceIconOff"
                if (iconKey != null && device.properties != null && device.properties!=null&&device.properties!!.get(iconKey)
                        ?.isNotEmpty() == true) {
                    return device.properties!!.get(iconKey)
                }
            }
            val res = context?.resources?.getString(
                if (powerOn) R.string.amb_icon_light_on else R.string.amb_icon_light_off
            )
            return res
        }


        /**
         * Returns null here, which makes updateState leave the icon background untouched.
         */
        open fun getIconBackground(device: Device) : Int? {

            return null
        }

        /**
         * Queues a warning with forceDisplay set and asks SyncAlert to show it, all on a
         * background thread.
         */
        private fun showFaultedDialog() {
            ThreadHelper.runOnBackgroundThread {
                val alert = SyncAlert(R.string.uh_oh, R.string.amb_gcfi_switch_faulted_message,
                    R.string.ok, iconResId = R.string.amb_icon_warning_solid,
                    forceDisplay = true)

                SyncAlert.enqueue(alert)
                SyncAlert.showIfIdle(
                    context as Activity
                )
            }
        }

        private fun showFirmwareAlert(device: RemoteDevice) {
            ThreadHelper.runOnBackgroundThread {
                val mins = OnBoardingUtils.instance.getMinutesSince(device.lastUpdate)
                // A device seen less than 10 minutes ago gets a queued, non-immediate info alert.
                // An older one gets a warning queued with forceDisplay = true. The minutes are
                // truncated to an int, so 9.7 shows as 9.
                if (mins < 10) {
                    val alert = SyncAlert(
                        R.string.uh_oh,
                        AppResources.getString(
                            R.string.outdated_firmware_recently_added_alert_message, mins.toInt()
                                .toString()
                        ) ?: "",
                        R.string.ok,
                        iconResId = R.string.amb_icon_information_solid,
                        forceDisplay = false
                    )
                    SyncAlert.enqueue(alert)
                } else {
                    val alert = SyncAlert(
                        R.string.uh_oh, AppResources.getString(
                            R.string.sync_alert_outdated_firmware_message_single_device, device.name
                        ) ?: "",
                        R.string.ok, iconResId = R.string.amb_icon_warning_solid,
                        forceDisplay = true
                    )
                    SyncAlert.enqueue(alert)
                }
                // Both branches only enqueue their alert. Showing it is left to showIfIdle, with
                // the row's context as the Activity.
                SyncAlert.showIfIdle(
                    context as Activity
                )
            }
        }

        /**
         * Unlike the other alerts, this one is not queued: it is shown directly on the UI thread.
         */
        fun showNotConnectedDialog() {
            ThreadHelper.runOnUiThread {
                val alert = SyncAlert(
                    R.string.settings_ocf_not_connected_title,
                    R.string.settings_ocf_not_connected_message,
                    R.string.ok,
                    iconResId = R.string.amb_icon_error_solid
                )


                alert.showAlert(context as Activity)
            }
        }

        /**
         * The flag is stored first because getTextColorRes reads it. The icon colour is set right
         * away, while the spinner change is posted to the UI thread. INVISIBLE keeps the spinner's
         * space in the layout.
         */
        open fun showPending(show: Boolean = true) {
            pending = show

            val color = itemView.resources.getColor(getTextColorRes())
            if (fontIconView != null) {
                fontIconView?.setTextColor(color)
            }
            if (progressBar != null) {
                ThreadHelper.runOnUiThread {
                    progressBar?.visibility = if (show) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        /**
         * The colour, the icon text and the background are applied only if the icon view exists,
         * and the background only when rsrc is non-null. powerOn is recorded in every case.
         */
        open fun updateState(on: Boolean, icon: String?, rsrc: Int?) {

            if (fontIconView != null) {
                fontIconView?.setTextColor(itemView.resources.getColor(getTextColorRes()))

                fontIconView?.text = icon

                if (rsrc != null) {
                    iconView?.setBackgroundResource(rsrc)
                }
            }

            powerOn = on

        }

        /**
         * A label that is hidden is left alone, and so is the favorite icon that goes with it.
         */
        open fun setLabel(label: String) {
            if (labelView != null && labelView!!.visibility == View.VISIBLE) {
                labelView?.setTextColor(itemView.resources.getColor(getTextColorRes()))

                favoriteIcon?.visibility =
                    if (device is Favoriteable && device.isSelected) View.VISIBLE else View.GONE

                UiHelper.setLabelText(labelView, label)
            }
        }

        /**
         * Busy disables the child buttons and the icon. showPending(busy) runs before updateState
         * so the icon colour reflects busy.
         */
        open fun showDevice(device: Device) {
            var name = device.name
            val on = (device is Powerable && device.isEnabled)
            val busy = device.isBusy
            val valid = device.isValid
            if (FeatureAvailability.instance.isAvailable) {

                // Append the device's state markers to the label
                val s1 = if (device.hasConfig()) "l" else " "
                val s2 = if (device.isActive) "e" else " "
                // Example: "Lamp" with a config but not active becomes "Lamp {l, }".
                name = "$name {$s1,$s2}"
            }


            val childRow = findChildRow()
            childRow?.setEnabled(!busy)

            if (fontIconView != null) {
                fontIconView?.isEnabled = !busy
            }
            showPending(busy)
            updateState(on, getIconName(device, on), getIconBackground(device))

            setLabel(name)
            // The invalid marker shows only when the device is not valid. The change is posted to
            // the UI thread.
            if (invalidIconView != null) {
                ThreadHelper.runOnUiThread { invalidIconView?.visibility = if (valid) View.GONE else View.VISIBLE }
            }
        }

        /**
         * INVISIBLE rather than GONE, so the layout does not shift when the icon toggles.
         */
        fun setScheduleIconVisible(visible: Boolean) {
            scheduleIcon?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Each bind installs a new listener that captures the given device. Rebinding with a newly
         * fetched device therefore retargets taps to it.
         */
        open fun bindDevice(device: Device) {
            showDevice(device)

            if (fontIconView != null) {
                fontIconView?.setOnClickListener(ItemClickListener(device))
            }

        }
        /**
         * Checks run in a fixed order: reachability, load fault, firmware, then power. Each
         * earlier check can stop the click.
         */
        private inner class ItemClickListener(private val d: Device) : View.OnClickListener {
            override fun onClick(v: View?) {

                // A visible spinner means an operation is already running, so taps while it shows
                // are dropped rather than stacked.
                if (!d.isOnline || (progressBar != null && progressBar!!.visibility == View.VISIBLE)) {

                    Logger.debug(TAG, "Ignoring clicks for unavailable device")
                    showPending(false)
                    return
                }

                showPending()
                if (d is SwitchController && d.isLoadFaulted) {
                    showFaultedDialog()
                    showPending(false)
                    return
                }

                // For outdated firmware the device is commissioned again and the version checked
                // once more, instead of toggling power.
                if (d is FirmwareDevice && FirmwareVersions.isOutdated(d.deviceId)) {
                    ThreadHelper.runOnBackgroundThread {
                        val syncResult = SyncResult<RemoteDevice>()

                        // Commissioning runs on a second background thread so that this thread can
                        // wait on the result with a timeout.
                        ThreadHelper.runOnBackgroundThread {
                            syncResult.sendResult(
                                SyncResult.Status.SUCCESS, DeviceDiscovery.commissionDevice(
                                    d.moduleId, null, null
                                )
                            )

                        }
                        // Any status other than SUCCESS, including a timeout, skips to clearing
                        // the pending state below.
                        val status = syncResult.awaitWithTimeout(10000)
                        if (status == SyncResult.Status.SUCCESS) {
                            val fetchedDevice = syncResult.result
                            if (fetchedDevice == null) {
                                ThreadHelper.runOnUiThread { showPending(false) }
                                return@runOnBackgroundThread
                            } else if (!FirmwareVersions.isOutdated(fetchedDevice.deviceId)) {
                                ThreadHelper.runOnUiThread { bindDevice(fetchedDevice) }
                                return@runOnBackgroundThread
                            }
                            // The firmware is still outdated: the alert is queued, and the pending
                            // state is cleared after it.
                            showFirmwareAlert(fetchedDevice)

                        }
                        ThreadHelper.runOnUiThread { showPending(false) }
                    }

                } else if (d is Powerable) {
                    // The write happens off the UI thread, using the opposite of powerOn. Pending
                    // is not cleared here, so it stays until deviceUpdating or showDevice calls
                    // showPending again.
                    ThreadHelper.runOnBackgroundThread {
                        (d as Powerable).isEnabled = !powerOn
                    }

                }
            }
        }

        /**
         * Read-only access to the private level text view.
         */
        val seekBarValueView: TextView?
            get() = seekBarValue

        /**
         * The enabled colour is used only when the device is online and nothing is pending.
         * Otherwise the disabled colour is used.
         */
        open fun getTextColorRes(): Int {
            val online = device.isOnline
            val notPending = !pending
            val resId = if (online && notPending)
                R.color.list_item_text_enabled
            else
                R.color.list_item_text_disabled

            return resId
        }

        /**
         * Nothing to release at the holder level. Listener removal happens in the row's onRecycle.
         */
        override fun onRecycle() {

        }

        init {

            labelView = parentView.findViewById(R.id.label)
            seekBar = parentView.findViewById(R.id.seekBar)
            seekBarValue = parentView.findViewById(R.id.seekBarVal)
            fontIconView = parentView.findViewById(R.id.fontIcon)
            iconView = parentView.findViewById(R.id.icon_imageView)
            invalidIconView = parentView.findViewById(R.id.invalidIcon)
            favoriteIcon = parentView.findViewById(R.id.favIcon)
            progressBar = parentView.findViewById(R.id.progress)
            scheduleIcon = parentView.findViewById(R.id.schedule_icon)
            guideline = parentView.findViewById(R.id.guideline)

            // A missing label is logged with a stack dump, but construction goes on with a null
            // labelView.
            if (labelView == null) {
                Logger.wtf(TAG, "ExpRowResItem called with an invalid view")
                Thread.dumpStack()
            }
            // The spinner starts hidden until showPending reveals it.
            if (progressBar != null) {
                progressBar!!.visibility = View.INVISIBLE
            }

            // The level text starts hidden. A tap on it opens a numeric dialog for typing an exact
            // level.
            if (seekBarValue != null) {
                seekBarValue?.visibility = View.GONE
                seekBarValue?.setOnClickListener {

                    val sb = seekBar
                    // The dialog opens only when a seek bar exists and is enabled, and it starts
                    // from the bar's progress, or 0 if there is none.
                    if (sb != null && sb.isEnabled) {
                        val seekBarLevel = EditText(context)
                        seekBarLevel.inputType = InputType.TYPE_CLASS_NUMBER
                        seekBarLevel.setText((seekBar?.progress ?: 0).toString())
                        val sd =
                            AlertDialog.Builder(context)
                                .setTitle("Set Level")
                                .setView(seekBarLevel)
                                .setPositiveButton(
                                    "Ok"
                                ) { dialog, whichButton ->
                                    val value = seekBarLevel.text.toString().toIntOrNull() ?: 0
                                    // Empty or unparsable input counts as 0, and the value is
                                    // clamped to 0–100. For example, 150 becomes 100.
                                    seekBar?.progress =
                                        if (value < 0) 0 else if (value > 100) 100 else value

                                    // Only the stop-tracking callback fires, as if a drag had just
                                    // ended at this value.
                                    val sbl = seekBarListener
                                    sbl?.onStopTrackingTouch(seekBar)
                                }.setNegativeButton("Cancel", NoOpDialogListener).create()

                        sd.show()
                    }
                }
            }


            // The seek bar starts hidden.
            if (seekBar != null) {

                seekBar!!.visibility = View.GONE
            }

        }
    }

    /**
     * Handles the Cancel button and does nothing, because AlertDialog buttons dismiss the dialog
     * themselves.
     */
    private object NoOpDialogListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }
}
