/*
 * Shows a row for a group of devices: its name and busy state, on and off controls that switch the
 * whole group, and a level slider only when the group contains a dimmer. The view holder draws the
 * device in showDevice and wires the slider listener in bindDevice. When the slider is released,
 * applyProgress compares the clamped slider value with the group's level and sends any change on a
 * background thread through SetLevelTask. On/off taps are ignored while the progress bar is
 * visible. Invalid groups get an alert launched on a main-dispatcher coroutine scope owned by the
 * row.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import us.bridanix.ambient.R
import us.bridanix.lighting.view.Device
import us.bridanix.lighting.view.GroupDevice as IGroup
import us.bridanix.lighting.view.Toggleable
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.util.FeatureAvailability
import us.bridanix.lighting.util.LocalBroadcastHelper
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.ThreadHelper

class ExpRowResItemGroup(device: Device) : ExpRowDimmer(device) {
    private val job = Job()
    /**
     * Uses the main dispatcher so alerts launched from click handlers run on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun layoutId(): Int
        = R.layout.exprow_group

    override fun defaultExpandedViewId(): Int
        = R.layout.exprow_group_expanded

    override fun createHolder(parentView: View): ExpRowResItemGroupViewHolder {
        super.bindContext(parentView)

        return ExpRowResItemGroupViewHolder(parentView)
    }

    inner class ExpRowResItemGroupViewHolder(parentView: View) : ExpRowDimmer.DimmerHolder(parentView) {

        /**
         * Each on/off control is an icon plus a label, and both get the same listener below. The
         * !! fails fast if the group layout lacks these ids.
         */
        private val onIcon: FontIcon = parentView.findViewById<FontIcon>(R.id.group_on_icon)!!
        private val mOnText: TextView = parentView.findViewById<TextView>(R.id.group_on_text)!!

        private val offIcon: FontIcon = parentView.findViewById<FontIcon>(R.id.group_off_icon)!!
        private val mOffText: TextView = parentView.findViewById<TextView>(R.id.group_off_text)!!

        init {
            // The slider range is 0..100, and readings below 1 are clamped up to 1 before they are
            // shown or sent.
            seekBar?.max = 100
            seekBar?.visibility = View.VISIBLE
            seekBarValueView?.visibility = View.VISIBLE

            // A guideline at 0.5 splits the row in half to make room for the slider. showDevice
            // moves it to 1.0 when the group has no dimmer.
            guideline?.setGuidelinePercent(MID_POINT)

            // An invalid device shows the alert and sends nothing.
            val onClick = object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A command is still in flight while the progress bar is shown
                    if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
                        Logger.debug(ExpRowDimmer.constants.tag, "Ignoring clicks while in a pending state")
                        return
                    }

                    if (device.isValid) {
                        Logger.debug(ExpRowDimmer.constants.tag, "Group on")
                        sendGroupState(true)
                    } else {
                        showInvalidAlert()
                    }
                }
            }

            // Mirrors onClick but sends the off state.
            val offClick = object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
                        Logger.debug(ExpRowDimmer.constants.tag, "Ignoring clicks while in a pending state")
                        return
                    }

                    if (device.isValid) {
                        Logger.debug(ExpRowDimmer.constants.tag, "Group off")
                        sendGroupState(false)
                    } else {
                        showInvalidAlert()
                    }
                }
            }

            onIcon.setOnClickListener(onClick)
            mOnText.setOnClickListener(onClick)

            offIcon.setOnClickListener(offClick)
            mOffText.setOnClickListener(offClick)
        }

        /**
         * Bounds a percentage to 1..100: 0 becomes 1, 150 becomes 100 and 42 stays 42.
         */
        private fun clampPercent(percent: Int): Int {
            var percent = percent
            if (percent < 1) {
                percent = 1
            } else if (percent > 100) {
                percent = 100
            }

            return percent
        }

        /**
         * Uses the same 1..100 bounds for slider readings, so a slider at 0 shows and sends 1.
         */
        private fun clampLevel(level: Int): Int {
            var level = level
            if (level < 1) {
                level = 1
            } else if (level > 100) {
                level = 100
            }

            return level
        }

        override fun bindDevice(device: Device) {
            super.bindDevice(device)

            // Seeds the value label from the slider's current position, so 0 shows as 1.
            if (seekBarValueView != null) {
                val level = clampLevel(seekBar?.progress ?: 0)
                seekBarValueView!!.text = level.toString()
            }

            if (seekBar != null) {
                val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
                    // Updates the label live while dragging, but nothing is sent until the touch
                    // ends.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (seekBarValueView != null) {
                            seekBarValueView!!.text = clampLevel(progress).toString()
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        // Validity is checked on the row's device, while applyProgress receives
                        // the device passed to bindDevice.
                        if (this@ExpRowResItemGroup.device.isValid) {
                            applyProgress(device, seekBar)
                            // The broadcast goes out even when applyProgress finds the level
                            // unchanged and sends nothing.
                            LocalBroadcastHelper.sendLocalBroadcast(Intent("sceneDevicesUpdated"))
                        } else {
                            showInvalidAlert()
                        }
                    }
                }

                this@ExpRowResItemGroup.seekBarListener = seekBarListener
                if (seekBar != null) {
                    seekBar!!.setOnSeekBarChangeListener(seekBarListener)
                }
            }
        }

        override fun showDevice(device: Device) {
            var name = device.name
            val isValidGroup = device.isValid
            // Debug builds append the device flags to the label
            if (FeatureAvailability.instance.isAvailable()) {
                // A group named Kitchen that has config but is inactive is labelled "Kitchen {l,
                // }".
                name = "$name {" +
                        (if (device.hasConfig()) "l" else " ").toString() +
                        ',' +
                        (if (device.isActive) "e" else " ").toString() +
                        '}'.toString()
            }

            showPending(device.isBusy)

            setLabel(name)

            // The bound device must be a GroupDevice, or this cast throws.
            val groupDevice = device as IGroup
            if (groupDevice.containsDimmer()) {
                // While busy, the cached level is used instead of the reported one. A null level
                // falls back to 99.
                var level = if (groupDevice.isBusy) groupDevice.getCachedLevel() else groupDevice.getLevel()
                if (level == null) {
                    level = 99
                }
                seekBar?.visibility = View.VISIBLE
                seekBarValueView?.visibility = View.VISIBLE
                guideline?.setGuidelinePercent(MID_POINT)

                // The slider gets the clamped value but the label shows the raw level, so a level
                // of 0 puts the slider at 1 while the label reads 0.
                setLevel(clampPercent(level), !groupDevice.isBusy)
                seekBarValueView?.text = level.toString()
            } else {
                seekBar?.visibility = View.GONE
                seekBarValueView?.visibility = View.GONE
                // Moves the guideline to the end of the row while the slider is hidden.
                guideline?.setGuidelinePercent(1.0.toFloat())
            }

            findChildRow()?.setEnabled(!device.isBusy)
            fontIconView?.isEnabled = !device.isBusy
            if (progressBar != null) {
                progressBar!!.visibility = if (device.isBusy) View.VISIBLE else View.INVISIBLE
            }

            // Re-enables the on/off labels that sendGroupState disabled, once the group is no
            // longer busy.
            if (!device.isBusy) {
                mOffText.findViewById<View>(R.id.group_off_text)!!.isEnabled = true
                mOnText.findViewById<View>(R.id.group_on_text)!!.isEnabled = true
            }

            if (invalidIconView != null) {
                invalidIconView!!.visibility = if (!isValidGroup) View.VISIBLE else View.GONE
            }
        }

        /**
         * Sends only when the level is unknown or differs from the clamped slider value, using the
         * cached level while busy. For example, a slider at 0 with level 1 clamps to 1 and sends
         * nothing.
         */
        override fun applyProgress(device: Device, seekBar: SeekBar) {
            val groupDevice = device as IGroup

            val progress = clampLevel(seekBar.progress)
            val level = if (groupDevice.isBusy) groupDevice.getCachedLevel() else groupDevice.getLevel()
            if (seekBarValueView != null) {
                // Here the label shows the raw progress, not the clamped value set while dragging.
                seekBarValueView!!.text = seekBar.progress.toString()
            }
            if (level == null || progress != level) {
                showPending()

                // The level change runs off the main thread through SetLevelTask.
                ThreadHelper.runOnBackgroundThread(SetLevelTask(groupDevice, progress))
            }
        }

        /**
         * Disables the tapped label and shows the pending state before switching the whole group.
         * showDevice re-enables the label once the group is not busy.
         */
        private fun sendGroupState(up: Boolean) {
            val groupDevice: Toggleable = device as IGroup
            var pressed: TextView? = null
            if (up) {
                // findViewById matches the view itself when its own id equals the argument, so
                // this yields the label.
                pressed = mOnText.findViewById(R.id.group_on_text)
            } else {
                pressed = mOffText.findViewById(R.id.group_off_text)
            }
            if (pressed != null) {
                pressed.isEnabled = false
            }

            showPending()
            groupDevice.setEnabled(up)
        }

        private fun showInvalidAlert() {
            Logger.debug(ExpRowDimmer.constants.tag, "Group is invalid")

            // The activity comes from the label view's context, which must be an Activity for this
            // cast to succeed.
            scope.launch {
                SyncAlert(
                    titleResId = R.string.sync_alert_invalid_group_title,
                    messageResId = R.string.sync_alert_invalid_group_message,
                    positiveResId = R.string.amb_icon_check,
                    iconResId = R.string.amb_icon_information_dashed
                ).showAlert(labelView?.context as Activity)
            }
        }
    }

    companion object {

        private const val MID_POINT = 0.5f
    }
}
