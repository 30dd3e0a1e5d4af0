/*
 * Sets the submit button's enabled state after each edit of the name field, according to the
 * field's length.
 */
package us.bridanix.lighting.ui.onboarding.view

import android.text.Editable
import android.text.TextWatcher
import us.bridanix.lighting.ui.widgets.FontIconButton

/**
 * Enables the submit button only while the device name has a valid length.
 */
class SubmitButtonWatcher(private val button: FontIconButton) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {
        button.isEnabled = isValidLength(editable)
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
    }

    /**
     * The bounds are inclusive, so 1 character disables the button, 2 to 50 enable it, and 51
     * disables it.
     */
    private fun isValidLength(editable: CharSequence): Boolean {
        val len = editable.length
        return 2 <= len && 50 >= len
    }
}
