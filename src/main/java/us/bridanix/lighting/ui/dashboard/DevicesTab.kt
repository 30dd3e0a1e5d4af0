/*
 * Shows device types in a tab. The base TabFragment view is nested inside the lights tab layout,
 * GroupListPresenter is the default presenter, the add action opens onboarding, and showing the
 * tab requests this tab's help dialog.
 */
package us.bridanix.lighting.ui.dashboard

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import us.bridanix.ambient.R
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.presenter.GroupListPresenter
import us.bridanix.lighting.ui.adapters.LightingFragmentPager
import us.bridanix.lighting.ui.onboarding.OnBoardingActivity
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.FragmentUtils
import us.bridanix.lighting.view.ItemSelectionListener

class DevicesTab : LightingFragmentPager.TabFragment() {
    /**
     * Replaceable through setPresenter; the getter returns whichever presenter was set last.
     */
    override var presenter: ItemSelectionListener = GroupListPresenter(this)

    override val iconResId: Int get() {
        return R.drawable.ic_gear_off
    }

    override val titleResId: Int? get() {
        return R.string.tab_devices
    }

    override fun onAddClicked() {
        // Without a context no intent is built, so the click does nothing.
        if (context != null) {
            startActivity(Intent(context,
                    OnBoardingActivity::class.java))
        }
    }

    override val devices: Array<Device> get() {
        // Whatever getDeviceTypes returns is cast to Array<Device>, so a different runtime type
        // throws ClassCastException.
        return DeviceManager.getDeviceTypes() as Array<Device>
    }

    override fun onTabShown() {
        // The "devicesAccepted" key separates this help dialog from the groups and scenes tabs,
        // which pass their own keys.
        FragmentUtils.showHelpDialog(activity,
                "devicesAccepted",
                R.string.tab_devices_first_time_title,
                R.string.tab_devices_first_time_message)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: android.os.Bundle?): View? {
        // The base view is built first and then placed in the frame; if the frame id is absent,
        // only the outer layout is returned and the base view is not shown.
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.lights_tab_fragment, container, false)
        val framelayout = view.findViewById<FrameLayout>(R.id.lightsTab_frameLayout)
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
