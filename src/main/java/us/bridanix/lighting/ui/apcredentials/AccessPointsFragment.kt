/*
 * Shows the scanned wireless networks in a list and hands every user action to a
 * CredentialsPresenter, which drives the screen back through the public show, set and refresh
 * methods. The presenter's accessPointList is passed to an inner ArrayAdapter, and each row asks
 * the presenter for its name, open state and selection. onCreateView inflates the layout first;
 * onViewCreated then wires the buttons, list and "other network" row and starts in the
 * scan-in-progress state. Picking a network or the other-network row opens a credentials or
 * network dialog whose presenter is linked to this one before it is shown.
 */
package us.bridanix.lighting.ui.apcredentials

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.accesspoint.credentials.CredentialsPresenter
import us.bridanix.lighting.model.ApInfo
import us.bridanix.lighting.ui.CoroutineFragment
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.dialog.SyncAlert

/**
 * Fragment that shows the list of available wireless networks
 */
internal class AccessPointsFragment : CoroutineFragment() {

    /**
     * Built with the fragment itself, before any view exists, so it can call back into the methods
     * below.
     */
    val presenter = CredentialsPresenter(this)

    /**
     * Assigned in onViewCreated, so calling refreshAccessPoints before then throws an
     * uninitialized-property error.
     */
    private lateinit var wifiListAdapter: WifiListAdapter
    /**
     * The "other network" row reuses the list-item layout, so these icons are kept only to hide
     * them.
     */
    private lateinit var otherNetworkWifiIcon: FontIcon
    private lateinit var otherNetworkSecureIcon: FontIcon

    private fun setupToolbar() {
        // The cast throws if there is no view yet or no CustomToolbar; here it is called only from
        // onViewCreated.
        val toolbar = view?.findViewById<View>(ViewIds.toolbar) as CustomToolbar
        toolbar.setTitle(R.string.amb_connect_title)
    }

    fun showSyncAlert(syncAlert: SyncAlert) {
        syncAlert.showWithBooleanCallback(activity, null)
    }

    /**
     * Unlike the setters below, this does not post to the UI thread, so it must be called on it,
     * as onViewCreated does.
     */
    fun showScanInProgress() {
        view?.findViewById<TextView>(ViewIds.status)?.setText(R.string.amb_ap_scan_in_progress)
        view?.findViewById<TextView>(ViewIds.status)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(ViewIds.ap_layout)?.visibility = View.INVISIBLE
    }

    fun selectAccessPoint(position: Int) {
        presenter.setSelectedIndex(position)
    }

    /**
     * Posts through ThreadHelper so the presenter may call from a background thread; the !! throws
     * inside the posted block if the view is gone by then.
     */
    fun setApLayoutVisible(isVisible: Boolean) {
        ThreadHelper.runOnUiThread {
            view?.findViewById<ConstraintLayout>(ViewIds.ap_layout)!!.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        view.findViewById<FontIcon>(ViewIds.accessPoints_refresh_fontIcon)!!.setOnClickListener {
            presenter.fireRefresh()
        }
        view.findViewById<TextView>(ViewIds.accessPoints_retry_textView)!!.setOnClickListener {
            presenter.fireRetry()
        }
        view.findViewById<TextView>(ViewIds.accessPoints_cancel_textView)!!.setOnClickListener {
            presenter.invokeOnCancel()
        }
        // A null context fails with a bare Exception; resource 0 is never used, because getView
        // inflates ap_list_item itself.
        wifiListAdapter = WifiListAdapter(context ?: throw Exception(), 0, presenter.accessPointList)
        //Access points list
        view.findViewById<ListView>(ViewIds.accessPoints_wifiList_listView)!!.let { it ->
            it.adapter = wifiListAdapter
            it.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
                presenter.onAccessPointClicked(position)
            }
            // ListView shows this text by itself whenever the adapter's getCount returns 0.
            it.emptyView = view.findViewById<TextView>(ViewIds.accessPoints_empty_textView)
        }

        // This row sits outside the list and has no position; a click goes to presenter.onSubmit.
        view.findViewById<View>(ViewIds.accessPoints_otherNetwork)!!.let {
            it.setOnClickListener { presenter.onSubmit() }
            view.findViewById<TextView>(ViewIds.apListItem_wifiName_textView)!!.apply {
                setText(R.string.amb_other_network_title)
                gravity = Gravity.CENTER
            }
            otherNetworkSecureIcon = it.findViewById(R.id.apListItem_secure_fontIcon)!!
            otherNetworkSecureIcon.visibility = View.GONE
            otherNetworkWifiIcon = it.findViewById(R.id.apListItem_wifiImage_fontIcon)!!
            otherNetworkWifiIcon.visibility = View.GONE
        }
        // Initial state: status text visible and the list hidden until the presenter calls
        // setApLayoutVisible(true).
        showScanInProgress()
    }

    fun setStatusVisible(isVisible: Boolean) {
        ThreadHelper.runOnUiThread {
            view?.findViewById<TextView>(ViewIds.status)!!.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The dialog's presenter is bound with the network details before show, so it has them once
     * the dialog's view is created.
     */
    fun showCredentialsDialog(ssid: String, encryption: String, username: String?, password: String?) {
        val dialogFragment = CredentialsDialogFragment()
        presenter.bindViewModel(dialogFragment.presenter, ssid, encryption, username, password)
        dialogFragment.show(fragmentManager, "AccessPointCredentialsFragment")
    }

    fun showNetworkDialog() {
        val dialogFragment = NetworkDialogFragment()
        presenter.attachView(dialogFragment.presenter)
        dialogFragment.show(fragmentManager, "AccessPointNetworkFragment")
    }

    /**
     * The adapter then re-reads the list size and asks the presenter again for every visible row's
     * state.
     */
    fun refreshAccessPoints() {
        wifiListAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_access_points, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResumeTasks() {
        // No cached views to clear.
    }

    /**
     * getCount reads wifiList directly rather than the ArrayAdapter's own count.
     */
    private inner class WifiListAdapter internal constructor(context: Context, resource: Int, private val wifiList: List<ApInfo?>) : ArrayAdapter<ApInfo?>(context, resource, wifiList) {
        private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            return wifiList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reads the holder from the fragment's root view; a new row is inflated when it has none
            var rowView = view ?: throw Exception("View cannot be null.")
            var viewHolder = rowView.tag as ViewHolder?
            if (viewHolder == null) {
                rowView = inflater.inflate(R.layout.ap_list_item, parent, false)
                viewHolder = ViewHolder().apply {
                    wifiImg = rowView.findViewById(R.id.apListItem_wifiImage_fontIcon)!!
                    locked = rowView.findViewById(R.id.apListItem_secure_fontIcon)!!
                    wifiName = rowView.findViewById(R.id.apListItem_wifiName_textView)!!
                    rowView.tag = this
                }
            }

            // INVISIBLE rather than GONE keeps names aligned; for example, an open network at
            // position 3 keeps an empty lock slot.
            val visibility = if (presenter.isOpenAt(position)) View.INVISIBLE else View.VISIBLE

            // Only the position the presenter reports as selected shows the check icon; every
            // other row shows the wifi icon.
            viewHolder.wifiImg.setText(if (presenter.isSelected(position)) R.string.amb_icon_check else R.string.amb_icon_wifi)
            viewHolder.locked.visibility = visibility
            viewHolder.wifiName.text = presenter.getSsidAt(position)
            return rowView
        }

        /**
         * Stored in a row's tag, so a row that already has one skips the findViewById lookups.
         */
        inner class ViewHolder {
            lateinit var wifiImg: FontIcon
            lateinit var locked: FontIcon
            lateinit var wifiName: TextView
        }

    }
}
