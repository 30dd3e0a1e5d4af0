/*
 * Supplies grid cells for a list of icon entries, each showing a text label and a font-icon glyph,
 * with at most one position marked as selected. getView reads selectedIndex on every bind: the
 * selected cell shows the entry's "on" glyph in the highlight color, and every other cell shows
 * its "off" glyph in the regular text color. selectByIconName sets selectedIndex, and the change
 * appears once the cells are bound again.
 */
package us.bridanix.lighting.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.DeviceIcons.IconEntry

class IconAdapter(private val mContext: Context, private val mGridItems: List<IconEntry>) : BaseAdapter() {
    private class ViewHolder(val icon: FontIcon?, val label: TextView)

    /**
     * -1 means no selection; positions start at 0, so no cell matches and every cell shows its off
     * glyph.
     */
    var selectedIndex = -1

    override fun getCount(): Int {
        return mGridItems.size
    }

    override fun getItem(position: Int): IconEntry {
        return mGridItems[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        val holder: ViewHolder
        val gridItem = mGridItems[position]
        // A new row stores its ViewHolder in the view tag, so a recycled convertView skips the
        // findViewById lookups; the icon may be absent, but the label is required.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.device_icon_list_item, null)
            val iconView = view.findViewById<FontIcon>(R.id.device_icon)
            val labelView = view.findViewById<TextView>(R.id.device_icon_label)!!
            holder = ViewHolder(iconView, labelView)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // Label, color and glyph are all set on every bind because a recycled view still holds the
        // previous entry's values.
        holder.label.text = mContext.resources.getString(gridItem.labelRes)
        if (position == selectedIndex) {
            holder.icon?.setTextColor(mContext.resources.getColor(R.color.amb_highlight))
            holder.icon?.text = mContext.resources.getString(gridItem.onIconRes)
        } else {
            holder.icon?.setTextColor(mContext.resources.getColor(R.color.amb_onboarding_text))
            holder.icon?.text = mContext.resources.getString(gridItem.offIconRes)
        }
        return view
    }

    /**
     * Returns the on or off glyph string for an entry, or null when index is past the end, e.g.
     * index 3 with three entries.
     */
    fun getIconText(index: Int, on: Boolean): String? {
        if (index < mGridItems.size) {
            val entry = mGridItems[index]
            return mContext.resources.getString(if (on) entry.onIconRes else entry.offIconRes)
        }
        return null
    }

    /**
     * Compares the name with each entry's on-glyph string; the first match wins, and a null, empty
     * or unmatched name leaves the previous selection unchanged.
     */
    fun selectByIconName(iconName: String?) {
        if (iconName.isNullOrEmpty()) {
            return
        }
        for (i in mGridItems.indices) {
            val entry = mGridItems[i]
            val resolved = mContext.getString(entry.onIconRes)
            if (resolved == iconName) {
                selectedIndex = i
                break
            }
        }
    }
}
