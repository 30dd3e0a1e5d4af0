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
import us.bridanix.lighting.view_model.device.Device
import us.bridanix.lighting.presenter.DeviceCountPresenter
import us.bridanix.lighting.ui.adapters.LightingFragmentPager
import us.bridanix.lighting.ui.groups.GroupEditActivity
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.FragmentUtils
import us.bridanix.lighting.view.ItemSelectionListener

/**
 * Groups tab; the base tab view is placed inside the fragment_collection layout.
 */
class GroupsTab : LightingFragmentPager.TabFragment() {

    /**
     * Replaceable through setPresenter3; getPresenter3 returns whichever presenter was set last.
     */
    private var presenter: ItemSelectionListener = DeviceCountPresenter(this)

    override fun getIconResId(): Int {
        return R.drawable.ic_gear_off
    }

    override fun getTitleResId(): Int? {
        return R.string.tab_groups
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads items once the base view exists, so the presenter has a view to fill.
        getPresenter3().loadItems()
    }

    override fun onAddClicked() {
        C1(Intent(s(), GroupEditActivity::class.java) )
    }

    override fun getDevices(): Array<Device>? {
        return DeviceManager.groupDevices as Array<Device>
    }

    override fun getPresenter3(): ItemSelectionListener {
        return presenter
    }

    override fun onTabShown() {
        // Each tab passes its own key, so this help dialog is tracked apart from the other tabs'.
        FragmentUtils.showHelpDialog(s(),
                "groupsAccepted",
                R.string.tab_groups_first_time_title,
                R.string.tab_groups_first_time_message)
    }

    fun setTitleText(titleText: String?) {
        // Does nothing if U() is null or the title view is absent.
        U()?.findViewById<TextView>(ViewIds.collection_title)?.text = titleText
    }

    fun setPresenter3(presenter: ItemSelectionListener){
        this.presenter = presenter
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
}
