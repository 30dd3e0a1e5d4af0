package us.bridanix.lighting.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.ViewIds
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.presenter.DeviceCountPresenter
import us.bridanix.lighting.ui.adapters.LightingFragmentPager
import us.bridanix.lighting.ui.groups.GroupEditActivity
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.FragmentUtils
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.view.ItemSelectionListener

/**
 * Groups tab; the base tab view is placed inside the fragment_collection layout.
 */
class GroupsTab : LightingFragmentPager.TabFragment() {

    /**
     * Replaceable through setPresenter; the getter returns whichever presenter was set last.
     */
    override var presenter: ItemSelectionListener = DeviceCountPresenter(this)

    override val iconResId: Int get() {
        return R.drawable.ic_gear_off
    }

    override val titleResId: Int? get() {
        return R.string.tab_groups
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads items once the base view exists, so the presenter has a view to fill.
        presenter.loadData()
    }

    override fun onAddClicked() {
        startActivity(Intent(activity, GroupEditActivity::class.java) )
    }

    override val devices: Array<Device> get() {
        return DeviceManager.getDeviceGroups() as Array<Device>
    }

    override fun onTabShown() {
        // Each tab passes its own key, so this help dialog is tracked apart from the other tabs'.
        FragmentUtils.showHelpDialog(activity,
                "groupsAccepted",
                R.string.tab_groups_first_time_title,
                R.string.tab_groups_first_time_message)
    }

    fun setTitleText(titleText: String?) {
        // Does nothing if view is null or the title view is absent. The presenter counts on a
        // background thread, so the view is set on the UI thread.
        ThreadHelper.runOnUiThread {
        view?.findViewById<TextView>(ViewIds.collection_title)?.text = titleText
        }
    }

    override fun onStart() {
        super.onStart()
        // The title shows the group count, as the Scenes tab shows its badge on start.
        setTitleText(devices.size.toString())
    }

    override fun refreshDevices() {
        super.refreshDevices()
        // A device refresh also updates the group count in the title.
        setTitleText(devices.size.toString())
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val superView = super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_collection, container, false)
        val framelayout = view.findViewById<FrameLayout>(R.id.collection_content_frameLayout)
        // If the frame is missing, the base tab view is never attached and its content is not
        // shown.
        if (framelayout != null) {
            framelayout.addView(superView)
        }
        return view
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResumeTasks() {
        // No cached views to clear.
    }
}
