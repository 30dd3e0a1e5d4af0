/*
 * Makes a Toolbar keep its title in a custom title TextView from the layout instead of the
 * built-in title. Every constructor clears the base title, and the title getter and setters all
 * read or write that view. Setting a back or cancel callback makes that control visible and
 * attaches the callback. A separate callback runs when the title is clicked.
 */
package us.bridanix.lighting.ui.widgets

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import us.bridanix.ambient.R

class CustomToolbar : Toolbar {
    override fun getTitle(): CharSequence {
        return (findViewById<View>(R.id.customToolbar_title_textView) as TextView).text
    }

    constructor(context: Context) : super(context) {
        // Clears the base toolbar's own title so only the custom title view shows text.
        super.setTitle(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        super.setTitle(null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        super.setTitle(null)
    }

    fun setOnBackSelected(onBack: () -> Unit) {
        // The !! throws if the inflated layout has no back icon with this id.
        val backIcon = findViewById<FontIcon>(R.id.customToolbar_back_fontIcon)!!
        backIcon.visibility = VISIBLE
        backIcon.setOnClickListener(BackClickListener(onBack))
    }

    fun setOnCancelSelected(onCancel: () -> Unit) {
        val cancelButton = findViewById<TextView>(R.id.customToolbar_cancel_textView)!!
        cancelButton.visibility = VISIBLE
        cancelButton.setOnClickListener(CancelClickListener(onCancel))
    }

    fun setOnShadowClick(onShadowClick: () -> Unit) {
        // The title text view doubles as the click target for the shadow callback.
        val title = findViewById<TextView>(R.id.customToolbar_title_textView)!!
        title.setOnClickListener(ShadowClickListener(onShadowClick))
    }

    /**
     * Treats the Int as a string resource id, which TextView.setText resolves.
     */
    override fun setTitle(title: Int) {
        (findViewById<View>(R.id.customToolbar_title_textView) as TextView).setText(title)
    }

    override fun setTitle(title: CharSequence?) {
        (findViewById<View>(R.id.customToolbar_title_textView) as TextView).setText(title)
    }
}
