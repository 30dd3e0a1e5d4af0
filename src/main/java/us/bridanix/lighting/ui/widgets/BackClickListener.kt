/*
 * Wraps a no-argument callback as a click listener and ignores which view was clicked.
 */
package us.bridanix.lighting.ui.widgets

import android.view.View

internal class BackClickListener(private val onBack: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        onBack()
    }
}
