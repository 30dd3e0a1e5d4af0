/*
 * Shows every DeviceType2 value in a list and hands the one the user taps back to the hosting
 * activity as its result. onViewCreated attaches an ArrayAdapter whose rows send label taps to
 * onTypeSelected. onCreate replaces that callback with a handler that serializes the type with
 * Gson into the "productType" extra, sets RESULT_OK and finishes the activity. The selected type
 * name may be set before the view exists; its setter writes through to the view when there is one,
 * and onViewCreated replays it.
 */
package us.bridanix.lighting.ui.onboarding.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import us.bridanix.ambient.R
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.DeviceType2

class PromptDeviceTypeFragment : Fragment() {

    /**
     * Filled from the enum's values in declaration order; the adapter reads this same list, so a
     * row position is an index into it.
     */
    private var deviceTypes: List<DeviceType2> = DeviceType2.values().toList()
    private var typeAdapter: DeviceTypeAdapter? = null

    /**
     * A no-op until onCreate runs; only this class can replace it.
     */
    var onTypeSelected: DeviceTypeListener = {}
        private set

    private var selectedTypeName: String = ""
        set(value) {
            field = value
            view?.findViewById<TextView>(ViewIds.promptDevice_typeName_textView)?.text = value
        }

    fun setTypeNameFromJson(json: String?) {
        // Expects at least 9 characters ("BRIDANIX_"), and the key is everything after the ninth.
        // A null json becomes empty, so substring throws.
        val typePrefKey = json.orEmpty().substring(9)
        // Passes the suffix as the key, plus the whole json string, to AppPreferences.getName and
        // shows the result through the setter.
        selectedTypeName = AppPreferences.instance.getName(typePrefKey, json.orEmpty(), null, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        typeAdapter = DeviceTypeAdapter(activity as Context, R.layout.prompt_product_type_list, deviceTypes)
        view.findViewById<ListView>(ViewIds.promptDevice_devices_listView)!!.adapter = typeAdapter
        // Self-assignment runs the setter again, so a name set before the view existed now reaches
        // the text view.
        selectedTypeName = selectedTypeName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_prompt_device_type, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onTypeSelected = { deviceType ->
            val intent = Intent()
            intent.putExtra("productType", Gson().toJson(deviceType))
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class DeviceTypeAdapter(context: Context, resource: Int, private val deviceTypeList: List<DeviceType2>) : ArrayAdapter<DeviceType2>(context, resource, deviceTypeList) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new holder is made on each call; it reuses convertView when one is given, inflates
            // a row otherwise, and then looks up both child views.
            val viewHolder = DeviceTypeViewHolder(convertView, parent)
            val deviceType = deviceTypeList[position]

            // The icon is a font glyph, so its text comes from the type's string resource.
            viewHolder.iconView?.text = AppResources.getString(deviceType.iconRes)

            viewHolder.labelView?.text = deviceType.label

            // Only the label is clickable; a tap hands this row's type to onTypeSelected.
            viewHolder.labelView?.setOnClickListener { onTypeSelected.invoke(deviceType) }

            return viewHolder.rootView ?: throw Exception("View cannot be null.")
        }

        override fun getCount(): Int = deviceTypeList.size


        inner class DeviceTypeViewHolder(view: View?, parent: ViewGroup) {

            val rootView: View?

            init {
                rootView = view ?: layoutInflater.inflate(R.layout.prompt_product_type_list, parent, false)
            }

            val labelView: TextView? = rootView?.findViewById(R.id.promptDeviceType_typeRow_textView)

            val iconView: FontIcon? = rootView?.findViewById(R.id.promptDeviceType_typeRow_fontIcon)

        }
    }
}

typealias DeviceTypeListener = (DeviceType2) -> Unit
