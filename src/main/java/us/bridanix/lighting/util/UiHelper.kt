package us.bridanix.lighting.util

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Html
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import us.bridanix.ambient.R

/**
 * Collection of useful interactions with the UI
 */
object UiHelper {
    /**
     * Converts DP unit to equivalent pixels, depending on device density.
     *
     * @param context Context to get resources and device specific display metrics
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert
     * into pixels
     *
     * @return An int value to represent px equivalent to dp depending on device density
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val r = context.resources
        // Scales by the screen's logical density dpi over 160. With a densityDpi of 320, 240 dp gives 240 *
        // 2 = 480 px; at a densityDpi of 200, 5 dp gives 6.25, which rounds to 6.
        val px = Math.round(dp * (r.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))

        return px
    }

    /**
     * Populate the help text box with a string, with an implicit popup when touched.
     *
     * @param fragmentView The view whose clicks also show the help popup
     * @param helpLabel The label that shows the information icon
     * @param helpText A string resource id or the text to show in the popup
     */
    @JvmStatic
    fun <LabelType> bindHelpLabel(fragmentView: View?, helpLabel: TextView?, helpText: LabelType?) {
        // If the UI isn't initialized, then return
        if (fragmentView == null || helpLabel == null) {
            return
        }
        // If there is a resource text to use, set it as the help text.
        if (helpText != null) {
            // A resource id of 0 leaves this empty, but the label is still shown and the popup
            // still opens, with no text.
            var helpString = ""
            if (helpText is Int) {
                if (helpText != 0) {
                    helpString = helpLabel.context.getString(helpText)
                }
            } else if (helpText is CharSequence) {
                helpString = helpText.toString()
            }
            helpLabel.visibility = View.VISIBLE
            val f = helpString
            // The same listener goes on both the fragment view and the label, so a tap on either
            // one opens the popup.
            val listener = View.OnClickListener { showHelpPopup(helpLabel, f) }
            fragmentView.setOnClickListener(listener)
            IconFont.applyIconFont(helpLabel)
            // The label shows a superscript information icon in the icon font, not the help text
            // itself.
            helpLabel.text = Html.fromHtml("<sup>" + helpLabel.context.getString(R.string.amb_icon_information_solid) + "</sup>")

            helpLabel.setOnClickListener(listener)
        } else {
            // Otherwise, hide the field
            helpLabel.visibility = View.GONE
        }
    }

    /**
     * Overload for setText to handle both resource and string ids
     *
     * @param label The label that will be set
     * @param labelText The text to set the label to
     */
    @JvmStatic
    fun <LabelType> setLabelText(label: TextView?, labelText: LabelType?) {
        if (label == null) {
            return
        }
        if (labelText is Int) {
            val labelResourceId = labelText as Int
            // 0 is not a valid resource id, so it falls through and clears the label, the same as
            // null or any other type.
            if (labelResourceId != 0) {
                label.setText(labelResourceId)
                return
            }
        } else if (labelText is CharSequence) {
            label.text = labelText
            return
        }
        // If unknown, just set the label to an empty text
        label.text = ""
    }

    /**
     * Create a window dialog that will pop up the help when it is selected.
     *
     * @param view The view that the popup will attach to
     * @param text The text to show as the popup
     */
    fun showHelpPopup(view: View, text: String) {
        val layout = view.findViewById<LinearLayout>(R.id.help_linearLayout)
        val layoutInflater = view.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val pv = layoutInflater.inflate(R.layout.popup_help, layout)
        val textView = pv.findViewById<TextView>(R.id.help_textview)!!
        textView.text = text

        val popWindow = PopupWindow(view.context)
        popWindow.contentView = pv
        popWindow.width = dpToPx(view.context, 240)
        popWindow.isFocusable = true
        // A background drawable lets the focusable popup be dismissed by touching outside it.
        popWindow.setBackgroundDrawable(BitmapDrawable())

        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val xPos = loc[0] + dpToPx(view.context, 5)
        // This places the popup 5 dp right of the view's left edge and 5 dp below its bottom, in
        // screen coordinates.
        val yPos = loc[1] + view.height + dpToPx(view.context, 5)
        popWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos)
    }
}
