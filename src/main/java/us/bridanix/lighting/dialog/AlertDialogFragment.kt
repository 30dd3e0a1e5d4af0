/*
 * Builds a configurable alert dialog from a bundle of arguments. The companion create method packs
 * every option into a Bundle, setArguments unpacks it into member fields with defaults, and
 * onCreateDialog reads those fields to show views, style the buttons and wire up clicks. Clicks go
 * to the ButtonListener given through setListener; the yes, no and cancel buttons then cancel the
 * dialog, while the link only notifies the listener. A resource id of 0 means "not set", so the
 * matching view keeps its layout visibility. Arguments must be attached before onCreateDialog
 * runs, or every field keeps its zero or false default.
 */
package us.bridanix.lighting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.util.HtmlTextHelper
import us.bridanix.lighting.util.IconFont

class AlertDialogFragment : DialogFragment() {

    //region MEMBER VARIABLES
    private var listener: ButtonListener? = null

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Set in onCreateDialog, so hasDialog reports false until a dialog has been built by this
     * instance.
     */
    private var dialog: Dialog? = null

    /**
     * String resource ids; each view is filled and made visible only when its id is non-zero.
     */
    private var titleRes= 0
    private var message: String? = null
    private var iconRes = 0
    private var yesTextRes = 0
    private var noTextRes = 0
    private var cancelTextRes = 0
    private var linkTextRes = 0
    /**
     * Drawable resource ids that replace a button's background; 0 keeps the color chosen from the
     * flags.
     */
    private var yesDrawable = 0
    private var noDrawable = 0
    private var cancelDrawable = 0

    private var buttonsHorizontal = false
    private var yesNormal = false
    private var noNormal = false
    private var cancelNormal = false
    private var centered = false
    private var linkLook = false
    private var contactSupport = false
    //endregion

    fun clearViewCache() {
        // The safe call makes clearing do nothing while the cache is null.
        viewCache?.clear()
    }

    val hasDialog: Boolean
        get() = dialog != null

    fun setListener(listener: ButtonListener) {
        this.listener = listener
    }

    /**
     * Copies every option into fields as soon as arguments are attached, so onCreateDialog reads
     * plain fields. Missing keys fall back to defaults: a bundle holding only "message" gives yes
     * and no buttons with default texts, the error icon, horizontal buttons and centered text. A
     * null bundle leaves every field at zero or false.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            titleRes = args.getInt("title", R.string.amb_generic_error_message)
            // The default message is resolved eagerly as an argument, so it is loaded even when
            // the bundle has a message.
            message = args.getString("message",
                    Application.getInstance().getBaseContext().getString(R.string.amb_generic_error_message))
            yesTextRes = args.getInt("yes_text", R.string.amb_generic_error_yesbtn)
            noTextRes = args.getInt("no_text", R.string.amb_generic_error_nobtn)
            // Cancel and link default to 0, so those views appear only when the caller sets them.
            cancelTextRes = args.getInt("cancel_text", 0)
            linkTextRes = args.getInt("link_text", 0)
            iconRes = args.getInt("icon", R.string.amb_icon_error)
            yesDrawable = args.getInt("yesDrawable", 0)
            noDrawable = args.getInt("noDrawable", 0)
            cancelDrawable = args.getInt("cancelDrawable", 0)
            buttonsHorizontal = args.getBoolean("is_buttons_horizontal", true)
            yesNormal = args.getBoolean("is_yes_normal", true)
            noNormal = args.getBoolean("is_no_normal", false)
            cancelNormal = args.getBoolean("is_cancel_normal", false)
            centered = args.getBoolean("is_centered", true)
            linkLook = args.getBoolean("is_link_look", false)
            contactSupport = args.getBoolean("is_contact_customer_support", false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity as Context
        val dialog = Dialog(context)
        this.dialog = dialog
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.amb_dialog)
        // The lookups are used with safe calls below, so a layout lacking an id just skips that
        // view.
        val title = dialog.findViewById<TextView>(R.id.amb_dialog_title)
        val message = dialog.findViewById<TextView>(R.id.amb_dialog_message)
        val icon = dialog.findViewById<TextView>(R.id.amb_dialog_icon)
        val buttonLayout = dialog.findViewById<LinearLayout>(R.id.amb_dialog_btnLayout)
        val yesBtn = dialog.findViewById<TextView>(R.id.amb_dialog_yesBtn)
        val noBtn = dialog.findViewById<TextView>(R.id.amb_dialog_noBtn)
        val cancelBtn = dialog.findViewById<TextView>(R.id.amb_dialog_cancelBtn)
        val link = dialog.findViewById<TextView>(R.id.amb_dialog_link)
        val contactCustomerSupport = dialog.findViewById<TextView>(R.id.amb_dialog_customer_support)

        // Set up view components based on arguments.
        IconFont.applyIconFont(icon)
        // The icon is a string resource drawn in the icon font, hence setText rather than an
        // image.
        if (this.iconRes != 0) {
            icon?.visibility = View.VISIBLE
            icon?.setText(this.iconRes)
        }

        if (this.titleRes != 0) {
            title?.setText(this.titleRes)
            title?.visibility = View.VISIBLE
        }

        // The message is parsed as HTML, so markup in it is rendered rather than shown literally.
        if (this.message != null) {
            message?.text = Html.fromHtml(this.message)
            message?.visibility = View.VISIBLE
        }

        if (this.yesTextRes != 0) {
            yesBtn?.setText(this.yesTextRes)
            yesBtn?.visibility = View.VISIBLE
            // Only these two glyph strings switch the button to the icon font; any other text
            // keeps the normal typeface.
            if (this.yesTextRes == R.string.amb_icon_cancel || this.yesTextRes == R.string.amb_icon_check) {
                IconFont.applyIconFont(yesBtn)
            }
        }

        if (this.noTextRes != 0) {
            noBtn?.setText(this.noTextRes)
            noBtn?.visibility = View.VISIBLE
            if (this.noTextRes == R.string.amb_icon_cancel || this.noTextRes == R.string.amb_icon_check) {
                IconFont.applyIconFont(noBtn)
            }
        }

        // Unlike yes and no, cancel never gets the icon font.
        if (this.cancelTextRes != 0) {
            cancelBtn?.setText(this.cancelTextRes)
            cancelBtn?.visibility = View.VISIBLE
        }

        if (this.linkTextRes != 0) {
            // The link text goes through HtmlTextHelper, and LinkMovementMethod makes its anchors
            // respond to taps.
            val linkTxt = Application.getInstance().getString(this.linkTextRes)
            HtmlTextHelper.INSTANCE.setHtmlText(link, linkTxt)
            link?.movementMethod = LinkMovementMethod.getInstance()
            link?.visibility = View.VISIBLE
        }

        // Adjust button layout based on requested orientation.
        if (this.buttonsHorizontal) {
            buttonLayout?.orientation = LinearLayout.HORIZONTAL
        } else {
            buttonLayout?.orientation = LinearLayout.VERTICAL
            // In vertical mode each button spans the full width; horizontal mode keeps the
            // layout's own params.
            val buttonList = listOf(yesBtn, noBtn, cancelBtn)

            for (button in buttonList) {
                button?.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }

        // Adjust button colors based on setup.
        val activity = this.activity
        // Colors come from the activity's resources, so with no activity all color, link-look and
        // drawable styling is skipped.
        if (activity != null) {
            if (this.yesNormal) {
                // Each flag picks one of two colors: true gives button_normal, false gives
                // button_cancel_normal. With the defaults, yes is normal while no and cancel get
                // the cancel color.
                yesBtn?.setBackgroundColor(activity.resources.getColor(R.color.button_normal))
            } else {
                yesBtn?.setBackgroundColor(activity.resources.getColor(R.color.button_cancel_normal))
            }

            if (this.noNormal) {
                noBtn?.setBackgroundColor(activity.resources.getColor(R.color.button_normal))
            } else {
                noBtn?.setBackgroundColor(activity.resources.getColor(R.color.button_cancel_normal))
            }

            if (this.cancelNormal) {
                cancelBtn?.setBackgroundColor(activity.resources.getColor(R.color.button_normal))
            } else {
                cancelBtn?.setBackgroundColor(activity.resources.getColor(R.color.button_cancel_normal))
            }

            // Link look runs after the per-button colors and overrides them for all three buttons,
            // making them right-aligned text links.
            if (this.linkLook) {
                val buttonList = listOf(yesBtn, noBtn, cancelBtn)
                for (button in buttonList) {
                    button?.setBackgroundColor(activity.resources.getColor(R.color.button_transparent))
                    button?.setTextColor(activity.resources.getColor(R.color.text_link))
                    button?.textSize = 14f
                    button?.gravity = Gravity.END or Gravity.RIGHT
                }
            }

            // Drawables run last, so a non-zero id replaces whatever background the steps above
            // set for that button.
            if (this.yesDrawable != 0 && yesBtn != null) {
                yesBtn.setBackgroundResource(this.yesDrawable)
            }

            if (this.noDrawable != 0 && noBtn != null) {
                noBtn.setBackgroundResource(this.noDrawable)
            }

            if (this.cancelDrawable != 0 && cancelBtn != null) {
                cancelBtn.setBackgroundResource(this.cancelDrawable)
            }
        }

        // Centering is the default; otherwise the message is left-aligned and vertically centered.
        if (this.centered) {
            message?.gravity = Gravity.CENTER
        } else {
            message?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        }

        // Generic button listeners.
        yesBtn?.setOnClickListener {
            if (listener != null) {
                listener?.onYesClicked()
            }
            // The listener callback runs first, then cancel() closes the dialog through its cancel
            // path.
            dialog.cancel()
        }

        noBtn?.setOnClickListener {
            if (listener != null) {
                listener?.onNoClicked()
            }
            dialog.cancel()
        }

        cancelBtn?.setOnClickListener {
            if (listener != null) {
                listener?.onCancelClicked()
            }
            dialog.cancel()
        }

        // The link notifies the listener but leaves the dialog open.
        link?.setOnClickListener {
            if (listener != null) {
                listener?.onLinkClicked()
            }
        }

        // The support row stays as the layout declares it unless requested, and its listener
        // receives the activity read above.
        if (this.contactSupport) {
            contactCustomerSupport?.visibility = View.VISIBLE
            contactCustomerSupport?.setOnClickListener(ContactSupportClickListener(activity))
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tied to the view lifecycle, so the cache is emptied each time the fragment's view is
        // torn down.
        this.clearViewCache()
    }

    /**
     * One callback per clickable part; implementers must provide all four, even ones their dialog
     * never shows.
     */
    interface ButtonListener {
        fun onYesClicked()
        fun onNoClicked()
        fun onCancelClicked()
        fun onLinkClicked()
    }

    companion object {

        /**
         * Writes each option under the exact key setArguments reads, so keys must match on both
         * sides. Null drawables become 0, meaning no drawable. The listener is set on the instance
         * directly, not stored in the bundle.
         */
        fun create(title: Int,
                   message: String,
                   yesText: Int,
                   noText: Int,
                   cancelText: Int,
                   linkText: Int,
                   icon: Int,
                   yesDrawable: Int?,
                   noDrawable: Int?,
                   cancelDrawable: Int?,
                   buttonsHorizontal: Boolean,
                   yesNormal: Boolean,
                   noNormal: Boolean,
                   cancelNormal: Boolean,
                   centered: Boolean,
                   linkLook: Boolean,
                   buttonListener: AlertDialogFragment.ButtonListener,
                   contactSupport: Boolean): AlertDialogFragment {
            val args = Bundle()
            args.putInt("title", title)
            args.putString("message", message)
            args.putInt("yes_text", yesText)
            args.putInt("no_text", noText)
            args.putInt("cancel_text", cancelText)
            args.putInt("link_text", linkText)
            args.putInt("icon", icon)
            args.putInt("yesDrawable", yesDrawable ?: 0)
            args.putInt("noDrawable", noDrawable ?: 0)
            args.putInt("cancelDrawable", cancelDrawable ?: 0)
            args.putBoolean("is_buttons_horizontal", buttonsHorizontal)
            args.putBoolean("is_yes_normal", yesNormal)
            args.putBoolean("is_no_normal", noNormal)
            args.putBoolean("is_cancel_normal", cancelNormal)
            args.putBoolean("is_centered", centered)
            args.putBoolean("is_link_look", linkLook)
            args.putBoolean("is_contact_customer_support", contactSupport)
            val fragment = AlertDialogFragment()
            // setArguments is overridden, so this call also fills the fields right away.
            fragment.setArguments(args)
            fragment.setListener(buttonListener)
            return fragment
        }

    }
}
