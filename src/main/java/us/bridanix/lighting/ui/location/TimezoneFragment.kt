/*
 * Shows a list of time zones to pick from, with the zone passed in at creation sorted first and
 * marked as selected. onViewCreated takes a listener from the hosting activity, reads the required
 * "timezoneId" argument, then launches a coroutine that builds TimeZone objects from a
 * string-array resource and sorts them on Dispatchers.Default. Control then returns to the
 * launching context, which hands the result to showTimezones. The fragment's timezoneList is the
 * same list the adapter reads, so showTimezones fills it in place and notifies the adapter, and
 * item clicks index into that same list.
 */
package us.bridanix.lighting.ui.location

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import us.bridanix.ambient.R
import us.bridanix.lighting.ui.ToolbarFragment
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.LocationHelper
import java.util.Date
import java.util.TimeZone

class TimezoneFragment : ToolbarFragment() {

    private lateinit var listener: TimezoneListener
    private lateinit var backButton: Button
    private lateinit var tzLayout: LinearLayout
    private lateinit var timezoneList: MutableList<TimeZone>
    private lateinit var timezoneListView: ListView
    private lateinit var timeZoneAdapter: TimezoneListAdapter
    private var timezoneId: String? = null
    /**
     * Looked up on every access; view!! throws if this is read while the fragment has no view.
     */
    private val status: TextView get() = view!!.findViewById(R.id.status)!!

    private fun showLookupInProgress() {
        status.setText(R.string.settings_timezone_lookup_in_progress)
        status.visibility = View.VISIBLE
        tzLayout.visibility = View.INVISIBLE
    }

    /**
     * The shared list is cleared first so a repeated call replaces rows instead of appending
     * duplicates; a null or empty list shows the not-found message and hides the list layout.
     */
    private fun showTimezones(list: ArrayList<TimeZone>?, tzId: String?) {
        timezoneList.clear()

        if (list == null || list.isEmpty()) {
            status.setText(R.string.settings_postal_codes_no_timezones_found)
            status.visibility = View.VISIBLE
            tzLayout.visibility = View.INVISIBLE
        } else {
            status.visibility = View.INVISIBLE
            tzLayout.visibility = View.VISIBLE

            // Yields -1 when tzId is not in the list, which matches the adapter's initial
            // no-selection value, so no row gets the marker.
            val index = list.indexOfFirst { timeZone -> timeZone.id == tzId }

            // Fills the list the adapter was built on, so notifyDataSetChanged below is enough to
            // redraw without a new adapter.
            timezoneList.addAll(list)
            timeZoneAdapter.setSelectedPosition(index)
            timeZoneAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Reads rows straight from timeZoneList, which is the fragment's timezoneList, so changes made
     * by showTimezones are seen here.
     */
    private inner class TimezoneListAdapter(
        context: Context,
        resource: Int,
        private val timeZoneList: List<TimeZone>
    ) : ArrayAdapter<TimeZone>(context, resource, timeZoneList) {
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private var selectedPosition = -1

        inner class ViewHolder {
            var selectedImg: FontIcon? = null
            var longName: TextView? = null
            var shortName: TextView? = null
        }

        override fun getCount(): Int = timeZoneList.size ?: 0

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
        }

        /**
         * Reuses recycled rows; a non-null cView is assumed to carry the ViewHolder set as its tag
         * when it was first inflated.
         */
        override fun getView(position: Int, cView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val convertView: View
            if (cView == null) {
                convertView = inflater.inflate(R.layout.timezone_list_item, parent, false)
                holder = ViewHolder()
                holder.selectedImg = convertView.findViewById(R.id.selectedImg)
                holder.longName = convertView.findViewById(R.id.timezone_long_name)
                holder.shortName = convertView.findViewById(R.id.timezone_short_name)
                convertView.tag = holder
            } else {
                convertView = cView
                holder = cView.tag as ViewHolder
            }

            val timeZone = timeZoneList[position]

            // Both branches are needed because a recycled row may still show the marker from the
            // position it held before.
            if (selectedPosition == position) {
                holder.selectedImg?.visibility = View.VISIBLE
            } else {
                holder.selectedImg?.visibility = View.GONE
            }

            holder.longName?.text = LocationHelper.formatLocation(timeZone.id)
            // The abbreviation follows the zone's daylight state at the moment the row is drawn,
            // so a zone in summer time shows its daylight form.
            holder.shortName?.text = timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT)
            return convertView
        }
    }

    interface TimezoneListener {
        fun onTimezoneSelected(timezoneId: String)
        fun onBackClicked()
    }

    override val titleResId: Int? = R.string.settings_timezone_title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the hosting activity does not implement TimezoneListener.
        listener = activity as TimezoneListener
        tzLayout = view.findViewById(R.id.tz_layout)!!

        backButton = view.findViewById(R.id.back_button)!!
        backButton.setOnClickListener {
            listener.onBackClicked()
        }

        val ctx: Context = context ?: throw Exception("Context cannot be null.")
        timezoneList = ArrayList()
        timezoneListView = view.findViewById(R.id.timezones_list)!!
        timeZoneAdapter = TimezoneListAdapter(ctx, 0, timezoneList)
        timezoneListView.adapter = timeZoneAdapter
        // position matches timezoneList because the adapter displays that list unchanged.
        timezoneListView.setOnItemClickListener { _, _, position, _ ->
            val tzId = timezoneList[position].id
            listener.onTimezoneSelected(tzId)
        }

        // The argument is required; newInstance stores it under this key.
        if (arguments == null || !arguments!!.containsKey("timezoneId")) {
            throw IllegalArgumentException("Starting $TAG without a timezone")
        }
        timezoneId = arguments!!.getString("timezoneId")

        // The in-progress message is shown before the work starts, and showTimezones runs only
        // after withContext returns with the sorted list.
        launch {
            showLookupInProgress()
            // Resources are read before switching dispatchers; only plain list building and
            // sorting happen on Dispatchers.Default.
            val timeZoneIds: Array<String> = resources.getStringArray(R.array.settings_timezones)
            val list = ArrayList<TimeZone>(timeZoneIds.size)

            withContext(Dispatchers.Default) {
                list.addAll(timeZoneIds.map { TimeZone.getTimeZone(it) })
                // Current timezone first, then by region and city
                val comparator = Comparator<TimeZone?> { timezone1, timezone2 ->
                    when {
                        // The current zone compares lower than any other, so it sorts to the
                        // front.
                        timezone1!!.id == timezoneId -> -1
                        timezone2!!.id == timezoneId -> 1
                        else -> {
                            val group1: String
                            val city1: String
                            // Example: "America/New_York" becomes "America/New York" and splits
                            // into group "America" and city "New York"; a single-part id such as
                            // "UTC" uses itself as both group and city, and for a three-part id
                            // only the second part is used as the city.
                            timezone1!!.id.replace("_", " ").split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let { _name ->
                                group1 = _name[0]
                                city1 = if (_name.size == 1) _name[0] else _name[1]
                            }

                            val group2: String
                            val city2: String
                            timezone2!!.id.replace("_", " ").split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let { _name ->
                                group2 = _name[0]
                                city2 = if (_name.size == 1) _name[0] else _name[1]
                            }

                            // Cities are compared only within the same group, case-insensitively;
                            // otherwise the groups decide the order.
                            if (group1 == group2) {
                                city1.compareTo(city2, ignoreCase = true)
                            } else {
                                group1.compareTo(group2, ignoreCase = true)
                            }
                        }
                    }
                }

                list.sortWith(comparator)
            }

            // Because the current zone was sorted first, its index is 0 when it is found in the
            // resource list.
            showTimezones(list, timezoneId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timezones, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Nothing needs resetting on resume.
     */
    override fun onResumeTasks() {
        // No cached views to clear.
    }

    companion object {
        private val TAG = TimezoneFragment::class.java.simpleName

        /**
         * Stores the id under the key onViewCreated checks, so fragments built here never hit its
         * IllegalArgumentException.
         */
        fun newInstance(timezoneId: String): Fragment {
            val frag: Fragment = TimezoneFragment()
            val args = Bundle()
            args.putString("timezoneId", timezoneId)
            frag.arguments = args
            return frag
        }
    }
}
