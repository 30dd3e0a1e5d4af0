/*
 * Wraps a no-argument callback as a click listener and ignores the clicked view.
 */
package us.bridanix.lighting.ui.widgets

import android.view.View

internal class CancelClickListener(private val onCancel: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        onCancel()
    }
}
