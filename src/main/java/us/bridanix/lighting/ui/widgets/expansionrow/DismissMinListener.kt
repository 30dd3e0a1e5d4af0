/*
 * Click listener whose onClick does nothing, so the low-trim dialog's Cancel button only closes
 * the dialog.
 */
package us.bridanix.lighting.ui.widgets.expansionrow

import android.content.DialogInterface

internal object DismissMinListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Do nothing
    }
}
