/*
 * Shows a scene in an expandable row and runs the scene when its icon is tapped. Binding sets the
 * schedule indicator and attaches the tap handler. A tap on a valid scene shows the pending state,
 * calls execute, and redraws the row after a fixed delay. A tap on an invalid scene shows an
 * informational alert instead.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import android.app.Activity
import android.os.Handler
import android.view.View
import us.bridanix.ambient.R
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.view.Device
import us.bridanix.lighting.view.LocationDevice

class ExpRowScene(device: Device) : ExpRowResItem(device) {

    val className = this::class.java.simpleName

    override fun createHolder(parentView: View): ExpRowSceneViewHolder {
        bindContext(parentView)
        return ExpRowSceneViewHolder(parentView)
    }

    inner class ExpRowSceneViewHolder(parentView: View) : ExpRowResItemViewHolder(parentView) {

        override fun getIconName(device: Device, isOn: Boolean): String {
            // Scenes return an empty icon name.
            return ""
        }

        override fun getIconBackground(device: Device): Int? {
            // The icon background is taken straight from the device's level.
            return device.level
        }

        private fun showInvalidSceneAlert() {
            Logger.debug(className, "Scene is invalid")
            // The alert is built and shown on a background thread, using the label view's context,
            // which must be an Activity.
            ThreadHelper.runOnBackgroundThread {
                val alert = SyncAlert(
                    R.string.sync_alert_invalid_scene_title,
                    R.string.sync_alert_invalid_scene_message,
                    R.string.amb_icon_check,
                    iconResId = R.string.amb_icon_information_dashed
                )
                alert.showAlert(labelView?.context as Activity)
            }
        }

        override fun bindDevice(device: Device) {
            showDevice(device)
            // The bound device must be a LocationDevice, or this cast throws.
            val locationDevice = device as LocationDevice
            setScheduleIconVisible(locationDevice.isScheduled())
            fontIconView?.setOnClickListener {
                // Validity is read from the item's own device, not from the bind parameter.
                if (this@ExpRowScene.device.isValid) {
                    Logger.debug(className, "Scene on")
                    showPending()
                    locationDevice.execute()
                    // The click runs on the main thread, so this Handler posts there, and the row
                    // is redrawn 1000 ms after execute is called.
                    Handler().postDelayed({ showDevice(device) }, DELAY_MS.toLong())
                } else {
                    showInvalidSceneAlert()
                }
            }
        }
    }

    companion object {
        private const val DELAY_MS= 1000
    }
}
