package us.bridanix.lighting.ui.onboarding.view

import android.view.View
import android.widget.EditText

/**
 * Clears the given name text field when clicked.
 */
class ClearTextClickListener : View.OnClickListener {

    private val editText: EditText

    constructor(editText: EditText) {
        this.editText = editText
    }

    override fun onClick(view: View) {
        // Clearing fires the text watcher, which disables the submit button.
        editText.setText("")
    }

}
