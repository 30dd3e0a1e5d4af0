/*
 * Shows a two-choice toggle for a device's reverse-phase setting in an expandable row and writes
 * the user's choice back to the device. The item creates a view holder that fills in the label,
 * help icon and button texts. Each bind or refresh goes through showDevice and then updateToggle,
 * which checks one button, enables both only while the device is online, and adds or removes the
 * click listeners to match. A tap reaches updateReversePhase on the IO scope, and turning reverse
 * phase on first needs the user to confirm in a dialog.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import us.bridanix.ambient.R
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.UiHelper
import us.bridanix.lighting.view.Controllable
import us.bridanix.lighting.view.Device

class ExpRowResItemPhase(private val mLabelTitle: String,
                         private val mLabelHelp: String,
                         private val mOffToggleText: String,
                         private val mOnToggleText: String,
                         device: Device): ExpRowResItem(device) {

    /**
     * Every coroutine this item launches is a child of this one job and runs on the IO dispatcher
     * unless a launch names another dispatcher.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    override fun createHolder(parentView: View): ExpRowResItemPhaseViewHolder {
        bindContext(parentView)
        return ExpRowResItemPhaseViewHolder(parentView)
    }

    override fun layoutId(): Int = R.layout.exprow_toggle

    inner class ExpRowResItemPhaseViewHolder(parentView: View) : ExpRowResItemViewHolder(parentView) {

        /**
         * The layout must contain both radio button ids, because the non-null assertion throws
         * during construction if either is missing.
         */
        private val leftButton: RadioButton = parentView.findViewById<RadioButton>(R.id.radio_button_left)!!
        private val rightButton: RadioButton = parentView.findViewById<RadioButton>(R.id.radio_button_right)!!

        init {
            labelView = parentView.findViewById(R.id.label)
            fontIconView = parentView.findViewById(R.id.icon)
            labelView?.text = mLabelTitle
            UiHelper.bindHelpLabel(labelView, fontIconView, mLabelHelp)
            leftButton.text = mOffToggleText
            rightButton.text = mOnToggleText
        }

        private fun addClickListeners(device: Device) {
            this.leftButton.setOnClickListener {
                val h = device as Controllable
                // A tap on the choice that is already active does nothing, so the device is not
                // written to again.
                if (!h.isReversePhase) return@setOnClickListener
                scope.launch { updateReversePhase(device, false) }
            }
            this.rightButton.setOnClickListener {
                val h = device as Controllable
                if (h.isReversePhase) return@setOnClickListener

                scope.launch {
                    val alert = SyncAlert(R.string.amb_confirm, R.string.settings_phase_change_confirmation,
                        R.string.alert_yes, R.string.alert_no, iconResId = R.string.amb_icon_help)
                    // The holder's context is cast to Activity, so the row must be inflated with
                    // an Activity context.
                    alert.showWithBooleanCallback(this@ExpRowResItemPhaseViewHolder.leftButton.context as Activity) { confirmed ->
                        if (confirmed) {
                            // Online status is checked again after confirmation, since the device
                            // can drop off while the dialog is open.
                            if (device.isOnline) {
                                updateReversePhase(device, true)
                            } else {
                                showNotConnectedDialog()
                            }
                        } else {
                            // Declined: restore the toggle to the device's current state
                            scope.launch(Dispatchers.Main) {
                                // This re-reads the device rather than reusing an earlier value,
                                // so the buttons match whatever state the device is in now.
                                val h = device as Controllable
                                updateToggle(h.isReversePhase, device.isOnline)
                            }
                        }
                    }
                }
            }
        }

        private fun removeClickListeners() {
            leftButton.setOnClickListener(null)
            rightButton.setOnClickListener(null)
        }

        private fun updateReversePhase(device: Device, isReversePhase: Boolean) {
            val h = device as Controllable
            // The device is written to only when the value actually changes and the device is
            // online; a request for true while it is already true does nothing.
            if (isReversePhase != h.isReversePhase && device.isOnline) {
                Logger.verbose(TAG, "Setting dimmer reverse phase to $isReversePhase")
                h.setReversePhase(isReversePhase)
            }
        }

        /**
         * Every updateToggle call ends here, so listeners follow the same online status that
         * enables the buttons; setting a new listener replaces the old one.
         */
        private fun enableOrDisableClickListeners() {
            val current = device
            if (current != null && current.isOnline) {
                Logger.debug(TAG, "enabling click listeners")
                addClickListeners(current)
            } else {
                Logger.debug(TAG, "disabling click listeners")
                removeClickListeners()
            }
        }

        private fun updateToggle(isReversePhase: Boolean, isOnline: Boolean) {
            Logger.verbose(TAG, "updateToggle() - isReversePhase: $isReversePhase; isOnline: $isOnline")
            // Exactly one button is checked: with reverse phase true, left is unchecked and right
            // is checked.
            leftButton.isChecked = !isReversePhase
            rightButton.isChecked = isReversePhase
            labelView?.resources?.getColor(getTextColorRes())?.let {
                labelView?.setTextColor(it)
            }
            leftButton.isEnabled = isOnline
            rightButton.isEnabled = isOnline
            enableOrDisableClickListeners()
        }

        /**
         * First binding and later refreshes take the same path.
         */
        override fun bindDevice(device: Device) {
            showDevice(device)
        }

        override fun showDevice(device: Device) {
            // The device must implement Controllable, or this cast throws.
            val h = device as Controllable
            updateToggle(h.isReversePhase, device.isOnline)
        }

    }

    companion object {

        private val TAG = ExpRowResItemPhase::class.java.simpleName
    }
}
