/*
 * Sets up the support action bar for a fragment: its visibility, its title and its home indicator.
 * onActivityCreated shows or hides the bar based on isUpArrowEnabled, then calls
 * updateTitleAndIcon. Title and icon are applied only while showUpArrow is true, so
 * setShowUpArrow(true) must run before onActivityCreated for that first call to have any effect.
 * Subclasses choose the title, icon and flags by overriding the protected properties. The title
 * goes to the custom toolbar's text view when the activity has one, and to the action bar's own
 * title otherwise.
 */
package us.bridanix.lighting.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView

import us.bridanix.ambient.R

abstract class ToolbarFragment : CoroutineFragment()
{

    /**
     * Null means no title.
     */
    protected abstract val titleResId:Int?

    protected open val iconResId:Int
        get() {
            // 0 means no custom home indicator is set.
            return 0
    }

    protected open val isUpArrowEnabled:Boolean
        get() {
            // Returns upArrowDefault, which starts true and is not changed in this class.
            return upArrowDefault
    }

    private var upArrowDefault = true

    /**
     * Starts false, so updateTitleAndIcon with no argument does nothing until this is set.
     */
    private var showUpArrow = false

    protected open val isNavigationHidden:Boolean
        get() {
            return false
    }

    fun setShowUpArrow(show:Boolean) {
        showUpArrow = show
    }

    /**
     * With no argument, the stored flag is reused; with one, the flag is stored first. Example:
     * updateTitleAndIcon(false) sets nothing, and later calls with no argument skip as well.
     */
    open fun updateTitleAndIcon(showUp:Boolean = showUpArrow)
    {
        showUpArrow = showUp

        if(showUpArrow)
        {
            setIcon()
            setTitle()
        }
    }


    private fun setTitle(titleText:String? = null)
    {
        if (activity == null) return

        val fragmentTitle:String?

        if(titleText == null)
        {
            // A null titleResId leaves fragmentTitle null, which hides the title.
            val resourceId = titleResId

            fragmentTitle = if (resourceId != null) getString(resourceId) else null
        }
        else
        {
            fragmentTitle = titleText
        }

        val actionBar = (activity as AppCompatActivity?)?.supportActionBar

        // The title is written only when the bar exists, navigation is shown and the up arrow is
        // enabled.
        if (actionBar != null && !isNavigationHidden && isUpArrowEnabled)
        {
            val titleText:TextView? = activity?.findViewById(R.id.customToolbar_title_textView)

            if(titleText != null)
            {
                if (fragmentTitle != null)
                {
                    titleText.visibility = View.VISIBLE
                    // Kotlin's uppercase() does not depend on the locale.
                    titleText.text = fragmentTitle.uppercase()
                }
                else
                {
                    titleText.visibility = View.GONE
                }
            }
            else if (fragmentTitle != null)
            {
                // If the bar has no custom title view and the title is null, the bar's existing
                // title is left as it was.
                actionBar.setTitle(fragmentTitle.uppercase())
            }
        }
    }


    private fun setIcon(icon:Int? = null)
    {
        if (activity == null)
            return

        // An explicit icon argument takes priority over the iconResId property.
        val iconResId:Int = icon ?: this.iconResId

        val actionBar = (activity as AppCompatActivity?)?.supportActionBar

        // A nonzero iconResId is the drawable set, tinted with text_color_light.
        if(iconResId != 0)
        {
            val drawable = resources.getDrawable(iconResId, null)

            drawable.setColorFilter(resources.getColor(R.color.text_color_light), PorterDuff.Mode.SRC_ATOP)

            actionBar?.setHomeAsUpIndicator(drawable)
            // Sets the indicator's accessibility description to the settings action string.
            actionBar?.setHomeActionContentDescription(getString(R.string.action_settings))
        }
    }


    override fun onActivityCreated(bundle:Bundle?)
    {
        super.onActivityCreated(bundle)
        // The activity must be an AppCompatActivity; otherwise this cast throws.
        val actionBar = (activity as AppCompatActivity).supportActionBar

        // When navigation is hidden, the bar's visibility is left unchanged.
        if(actionBar != null && !isNavigationHidden)
        {
            if(isUpArrowEnabled)
                actionBar.show()
            else
                actionBar.hide()
        }

        updateTitleAndIcon()
    }
}
