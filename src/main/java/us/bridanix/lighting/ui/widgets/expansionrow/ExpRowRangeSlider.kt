/*
 * Expansion-row item with two seek bars that edit a dimmer's low and high trim levels. The holder
 * fills the value texts from the device's stored trims in bindDevice and positions the bars in
 * showDevice. It converts between bar progress and level by fixed offsets and attaches the change
 * listeners only while the device is online. Releasing a bar, or confirming a typed value in the
 * dialog opened by tapping a value text, writes the level back to the device when it differs from
 * the stored one.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import android.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.UiHelper
import us.bridanix.lighting.view.Controllable
import us.bridanix.lighting.view.Device

class ExpRowRangeSlider(
    private val mLabelTitle: String,
    private val mLabelHelp: String,
    private val mLabelMin: String,
    private val mLabelMax: String,
    device: Device
) : ExpRowResItem(device) {

    companion object {
        private val TAG: String = ExpRowRangeSlider::class.java.simpleName
    }

    /**
     * The parent view goes through bindContext before the holder is built, so the context that the
     * holder's dialogs use is already bound.
     */
    override fun createHolder(parentView: View) = RangeSliderHolder(parentView.also { bindContext(it) })

    override fun layoutId() = R.layout.exprow_range_slider

    inner class RangeSliderHolder(parentView: View) : ExpRowResItemViewHolder(parentView) {

        private val icon: TextView = parentView.findViewById<TextView>(R.id.slidericon)!!
        private val minLabel: TextView = parentView.findViewById<TextView>(R.id.sliderminlabel)!!
        private val minSeekBar: SeekBar? = parentView.findViewById(R.id.slidermin)
        private val minValueText: TextView = parentView.findViewById<TextView>(R.id.sliderminval)!!
        private val maxLabel: TextView = parentView.findViewById<TextView>(R.id.slidermaxlabel)!!
        private val maxSeekBar: SeekBar? = parentView.findViewById(R.id.slidermax)
        private val maxValueText: TextView = parentView.findViewById<TextView>(R.id.slidermaxval)!!

        /**
         * Level bounds: the low trim spans 10..49 as progress 0..39, and the high trim spans
         * 51..100 as progress 0..49, using the offset TRIM_MID + 2.
         */
        private val TRIM_MIN = 10
        private val TRIM_MID = 49
        private val TRIM_MAX = 100

        init {
            UiHelper.bindHelpLabel(labelView, icon, mLabelHelp)
            minLabel.text = mLabelMin
            maxLabel.text = mLabelMax
            // Bar maxima work out to 49 - 10 = 39 and 100 - (49 + 2) = 49.
            minSeekBar?.max = 49 - TRIM_MIN
            maxSeekBar?.max = TRIM_MAX - (TRIM_MID + 2)
        }

        private fun offsetValue(inputValue: Int, offset: Int): Int = inputValue + offset

        /**
         * Listeners are attached only while the device is online. When it is offline they are removed, so
         * releasing a bar writes nothing.
         */
        private    fun updateClickListeners() {
            // This is checked again on each bar refresh, so whether listeners are attached follows
            // the device's current online state.
            if (device != null && device.isOnline) {
                Logger.debug(TAG, "enabling click listeners")
                setSeekBarListeners(device)
            } else {
                Logger.debug(TAG, "disabling click listeners")
                clearSeekBarListeners()
            }
        }

        private fun updateSeekBars(minLevel: Int?, maxLevel: Int?, enabled: Boolean) {
            // Does nothing unless both bars exist and are visible. A missing text color or a null
            // trim level only logs an error and leaves the bars untouched.
            if (minSeekBar != null && maxSeekBar != null && minSeekBar.visibility == View.VISIBLE && maxSeekBar.visibility == View.VISIBLE) {
                val onlineColor = labelView?.resources?.getColor(getTextColorRes())
                if (onlineColor != null) {
                    if (minLevel != null && maxLevel != null) {
                        setLabel(mLabelTitle)
                        minLabel.setTextColor(onlineColor)
                        // Level to progress: a stored low trim of 25 becomes 25 - 10 = 15, and a
                        // high trim of 80 becomes 80 - 51 = 29.
                        minSeekBar.progress = offsetValue(minLevel, -TRIM_MIN)
                        minSeekBar.isEnabled = enabled
                        minValueText.setTextColor(onlineColor)
                        maxLabel.setTextColor(onlineColor)
                        maxSeekBar.progress = offsetValue(maxLevel, -TRIM_MID - 2)
                        maxSeekBar.isEnabled = enabled
                        maxValueText.setTextColor(onlineColor)
                        // Listeners are attached or removed only after the bars have been
                        // positioned and enabled.
                        updateClickListeners()
                    } else {
                        Logger.error(TAG, "Unable to updateSeekBars() when minLevel is null ("+minLevel+"), or maxLevel is null (" + maxLevel + ")")
                    }
                } else {
                    Logger.error(TAG, "Unable to updateSeekBars() when onlineColor is null.")
                }
            }
        }

        private fun clearSeekBarListeners() {
            minSeekBar?.setOnSeekBarChangeListener(null)
            maxSeekBar?.setOnSeekBarChangeListener(null)
        }

        private fun setSeekBarListeners(device: Device) {
            val minListener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Shows the level while dragging, so progress 15 reads as 25. Nothing is
                    // written to the device until the bar is released.
                    minValueText.text = offsetValue(seekBar.progress, TRIM_MIN).toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Online state is checked again at release time, since it may have changed
                    // after the listener was attached.
                    if (device.isOnline) syncMinLevel(device, seekBar, true) else showNotConnectedDialog()
                }
            }
            minSeekBar?.setOnSeekBarChangeListener(minListener)

            val maxListener = object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress 0 reads as 51 and progress 49 as 100.
                    maxValueText.text = offsetValue(seekBar.progress, TRIM_MID + 2).toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    if (device.isOnline) syncMaxLevel(device, seekBar, true) else showNotConnectedDialog()
                }
            }
            maxSeekBar?.setOnSeekBarChangeListener(maxListener)

            minValueText.setOnClickListener {
                val input = EditText(context)
                input.inputType = InputType.TYPE_CLASS_NUMBER
                // Prefills the current level, or 24 when there is no bar.
                input.setText((minSeekBar?.progress?.plus(TRIM_MIN) ?: (TRIM_MIN + 14)).toString())
                AlertDialog.Builder(context)
                    .setTitle("Set Level")
                    .setView(input)
                    .setPositiveButton("Ok") { _, _ ->
                        val value = input.text.toString().toIntOrNull() ?: 0
                        minSeekBar?.let { sb ->
                            var v = value
                            if (v < TRIM_MIN) v = TRIM_MIN
                            if (v > TRIM_MID) v = TRIM_MID
                            // A typed 60 is clamped to 49 and set as progress 39.
                            sb.progress = v - TRIM_MIN
                        }
                        // Reuses the release handler, so a typed value is written, or the
                        // not-connected dialog is shown, just as after a drag.
                        minSeekBar?.let { minListener.onStopTrackingTouch(it) }
                    }
                    .setNegativeButton("Cancel", DismissMinListener)
                    .create().show()
            }
            maxValueText.setOnClickListener {
                val input = EditText(context)
                input.inputType = InputType.TYPE_CLASS_NUMBER
                input.setText((maxSeekBar?.progress?.plus(TRIM_MID + 2) ?: (TRIM_MAX)).toString())
                AlertDialog.Builder(context)
                    .setTitle("Set Level")
                    .setView(input)
                    .setPositiveButton("Ok") { _, _ ->
                        val value = input.text.toString().toIntOrNull() ?: 0
                        maxSeekBar?.let { sb ->
                            var v = value
                            if (v < TRIM_MID + 2) v = TRIM_MID + 2
                            if (v > TRIM_MAX) v = TRIM_MAX
                            sb.progress = v - (TRIM_MID + 2)
                        }
                        maxSeekBar?.let { maxListener.onStopTrackingTouch(it) }
                    }
                    .setNegativeButton("Cancel", DismissMaxListener)
                    .create().show()
            }
        }

        private fun syncMinLevel(device: Device, seekBar: SeekBar?, getFromUi: Boolean) {
            // getFromUi picks the source. True reads the bar as progress + 10. False reads the
            // device's stored trim, which makes the comparison below equal, so nothing is written.
            val minLevel = if (getFromUi) offsetValue(seekBar?.progress ?: 24, TRIM_MIN) else (device as Controllable).minTrimLevel
            if (device.isOnline) {
                minValueText.text =  minLevel.toString()
                // Writes only on change, so releasing a bar at its stored level sends nothing to
                // the device.
                if (minLevel != (device as Controllable).minTrimLevel) {
                    Logger.verbose(TAG, "Setting dimmer trim low to $minLevel")
                    (device as Controllable).minTrimLevel = minLevel
                }
            } else {
                // When offline, the text shows the unknown-setting string and the device is left
                // unchanged.
                minValueText.setText(R.string.unknown_setting)
            }
        }

        private fun syncMaxLevel(device: Device, seekBar: SeekBar?, getFromUi: Boolean) {
            // Same flow as syncMinLevel with offset 51, so progress 29 gives a high trim of 80.
            val maxLevel = if (getFromUi) offsetValue(seekBar?.progress ?: 100, TRIM_MID + 2) else (device as Controllable).maxTrimLevel
            if (device.isOnline) {
                maxValueText.text = maxLevel.toString()
                if (maxLevel != (device as Controllable).maxTrimLevel) {
                    Logger.verbose(TAG, "Setting dimmer trim high to $maxLevel")
                    (device as Controllable).maxTrimLevel = maxLevel
                }
            } else {
                maxValueText.setText(R.string.unknown_setting)
            }
        }

        /**
         * Fills the value texts from the device's stored trims. The bars themselves are set in
         * showDevice.
         */
        override fun bindDevice(device: Device) {
            Logger.debug(TAG, "setResItem() called for device name: " + device.name)
            super.bindDevice(device)
            // getFromUi is false, so these calls only fill the value texts and never write a trim.
            syncMinLevel(device, minSeekBar, false)
            syncMaxLevel(device, maxSeekBar, false)
        }

        override fun showDevice(device: Device) {
            Logger.debug(TAG, "updateResItem() called for device name: " + device.name)
            // The cast throws for a device that is not Controllable. The bars are enabled only
            // while the device is online.
            val dimmer = device as Controllable
            updateSeekBars(dimmer.minTrimLevel, dimmer.maxTrimLevel, device.isOnline)
        }
    }

}
