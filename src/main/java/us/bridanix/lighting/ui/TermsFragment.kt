/*
 * Shows the terms as a full-screen dialog that the back button cannot close, with tappable links
 * and an accept button. Checking the "have read" radio button enables the accept button and
 * restyles it. Pressing accept calls the listener; the dialog does not dismiss itself. setListener
 * must be called before accept is pressed, or the lateinit field throws.
 */
package us.bridanix.lighting.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import us.bridanix.ambient.R
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.util.Logger

class TermsFragment : DialogFragment()
{
    private lateinit var mListener:TermsListener

    override fun onCreateDialog(bundle:Bundle?):Dialog
    {
        // Throws when the fragment is not attached to a context.
        val context = this.context ?: throw Exception("Context cannot be null.")

        // Uses the platform full-screen Theme. The same context is given for both constructor
        // arguments, and only the second reaches Dialog.
        val dialog = NoBackDialog(context, context, android.R.style.Theme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.terms_layout)
        dialog.findViewById<CustomToolbar>(R.id.custom_toolbar)!!.setTitle(R.string.amb_terms_title)

        val termsView = dialog.findViewById<TextView>(R.id.termsAndConditionsTextView)!!
        termsView.setClickable(true)
        // LinkMovementMethod makes the links in the terms text respond to taps.
        termsView.setMovementMethod(LinkMovementMethod.getInstance())

        val haveReadButton = dialog.findViewById<RadioButton>(R.id.have_read_button)!!
        haveReadButton.setMovementMethod(LinkMovementMethod.getInstance())

        val acceptButton = dialog.findViewById<Button>(R.id.accept_button)!!
        // The radio button's clicks decide whether accept can be pressed.
        haveReadButton.setOnClickListener(AcceptToggleListener(acceptButton))

        acceptButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                Logger.debug(TAG, "Terms accepted")
                // Throws UninitializedPropertyAccessException if setListener was never called.
                mListener.onAccept()
            }
        })

        return dialog
    }


    fun setListener(listener:TermsListener)
    {
        this.mListener = listener
    }


    interface TermsListener
    {
        fun onAccept()
    }


    // Full-screen dialog that ignores the back button, so the terms must be accepted
    class NoBackDialog internal constructor(context:Context, wrapped:Context, theme:Int) : Dialog(wrapped, theme)
    {
        override fun onBackPressed() {}
    }


    class AcceptToggleListener(private val acceptButton:Button) : View.OnClickListener
    {
        override fun onClick(view: View?)
        {
            // The view is assumed to be the RadioButton, and enabled follows its checked state.
            // Both colors are set on every click, whether it is checked or not.
            acceptButton.isEnabled = (view as RadioButton).isChecked
            acceptButton.setBackgroundColor(acceptButton.resources.getColor(R.color.button_normal))
            acceptButton.setTextColor(acceptButton.resources.getColor(R.color.button_text))
        }
    }


    companion object {
        private val TAG = TermsFragment::class.java.simpleName
    }
}
