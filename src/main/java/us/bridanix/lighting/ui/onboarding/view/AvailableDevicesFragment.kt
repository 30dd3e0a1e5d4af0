/*
 * Lets the user scan for networks found by NetworkHelper.scanBridanixNetworks and pick one,
 * returning the chosen SSID to the hosting activity. A scan click runs the scan on a background
 * thread, then on the UI thread assigns deviceSSIDs, which resolves names and refreshes
 * DeviceAdapter. Tapping a row calls onDeviceSelected, which finishes the activity with the SSID;
 * Cancel finishes it as cancelled. A shared busy flag blocks overlapping scans.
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
import us.bridanix.ambient.R
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.ThreadHelper

class AvailableDevicesFragment : Fragment() {

    companion object {
        /**
         * Lives in the companion object, so every instance of this fragment shares one flag.
         */
        private var busy = false

        fun getBusy(): Boolean {
            return busy
        }

        fun setBusy(setBusy: Boolean) {
            busy = setBusy
        }
    }

    private var adapter: DeviceAdapter? = null
    private var devices: Map<String, String> = linkedMapOf()
    private var deviceSsids: List<String> = listOf()

    var onDeviceSelected: (String) -> Unit = { }

    private fun showDevices(devices: Map<String, String>) {
        // Keeps devices in step with the adapter, so a recreated view starts from the last shown
        // list.
        this.devices = devices
        adapter?.clear()
        adapter?.addAll(devices.entries)
        adapter?.notifyDataSetChanged()
    }

    var deviceSSIDs: List<String>
        get() = deviceSsids
        set(devices) {
            deviceSsids = devices
            // Each SSID maps to its saved name, else its device type's name, else an empty string,
            // so an unknown SSID shows a blank row.
            showDevices(devices.associate { it to ( AppPreferences.instance.getName(it, null, null, null) ?: DeviceManager.getDeviceType(it)?.name ?: "") })
        }

    private inner class DeviceAdapter(context: Context, layoutId: Int, deviceList: List<Map.Entry<String, String>>) : ArrayAdapter<Map.Entry<String,String>>(context, layoutId, deviceList) {

        /**
         * The same list object given to ArrayAdapter, so clear and addAll in showDevices change
         * what getCount and getView read here.
         */
        private val entries: List<Map.Entry<String, String>> = deviceList

        override fun getCount(): Int = entries.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder = ViewHolder(convertView, parent)

            val entry = entries[position]

            holder.nameView?.text = entry.value
            // Only the name text is clickable, and it reports the entry's key, the SSID, not the
            // shown name.
            holder.nameView?.setOnClickListener {
                onDeviceSelected(entry.key)
            }

            return holder.rootView ?: throw Exception("View cannot be null.")
        }

        inner class ViewHolder(row: View?, parent: ViewGroup) {
            val rootView: View? = row ?: layoutInflater.inflate(R.layout.available_devices_list, parent, false)
            var nameView: TextView?

            init {
                nameView = rootView?.findViewById(R.id.availableDevice_deviceRow_textView)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show a list of available devices.
        adapter = DeviceAdapter(context as Context, R.layout.available_devices_list, devices.entries.toMutableList())

        // The adapter starts from a copy of the current devices, empty on first creation, so the
        // list is blank until a scan finishes.
        view.findViewById<ListView>(R.id.availableDevices_devices_listView)!!.adapter = adapter

        // Scan button
        view.findViewById<View>(R.id.availableDevices_scan_layout)!!.setOnClickListener {
            // Checked and changed only on the main thread, so clicks on any instance are ignored
            // until the UI callback clears it.
            if (!getBusy()) {
                setBusy(true)
                view.findViewById<View>(R.id.availableDevices_progressBar)!!.visibility = View.VISIBLE
                ThreadHelper.runOnBackgroundThread {
                    val deviceSSIDs = NetworkHelper.scanBridanixNetworks(true)
                    ThreadHelper.runOnUiThread {
                        // Assigning the property runs its setter, which names the devices and
                        // refreshes the list.
                        this.deviceSSIDs = deviceSSIDs
                        view.findViewById<View>(R.id.availableDevices_progressBar)!!.visibility = View.GONE
                        setBusy(false)
                    }
                }
            }
        }

        // Cancel button
        view.findViewById<TextView>(R.id.availableDevices_cancel_textView)!!.setOnClickListener {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set here, so a handler assigned before onCreate is replaced.
        onDeviceSelected = { deviceSSID ->
            // Pass the data to the activity.
            val returnIntent = Intent()
            returnIntent.putExtra("deviceSSID", deviceSSID)
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Create the view.
        return inflater.inflate(R.layout.fragment_available_devices, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
