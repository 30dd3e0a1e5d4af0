package us.bridanix.lighting.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.view_model.device.Device
import us.bridanix.lighting.device.Scene
import us.bridanix.lighting.model.BindingState
import us.bridanix.lighting.presenter.DashboardItemPresenter
import us.bridanix.lighting.ui.adapters.LightingFragmentPager
import us.bridanix.lighting.ui.scenes.ScenesWizardActivity
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.FragmentUtils
import us.bridanix.lighting.util.LocalBroadcastHelper
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.view.ItemSelectionListener

/**
 * Scenes tab; keeps a count badge of scenes whose binding state is not END.
 */
class ScenesTab : LightingFragmentPager.TabFragment() {

    interface RefreshListener {
        fun onRefresh()
    }

    /**
     * Stays null until onViewCreated, so M0 and refreshDevices before then leave the badge
     * unchanged.
     */
    private var refreshListener: RefreshListener? = null
    private var presenter: ItemSelectionListener = DashboardItemPresenter(this)

    /**
     * Example: 3 scenes with one at END shows "2"; if every scene is at END, the badge is hidden.
     */
    private fun updateSceneCount(view: View?) {
        val scenes = DeviceManager.scenes

        val newScenesItems = ArrayList<Scene>()

        for (i in scenes.indices) {
            val devid = scenes[i].bindingState
            if (devid != BindingState.END) {
                newScenesItems.add(scenes[i])
            }
        }
        // The list is built on the calling thread; the views are touched only on the UI thread.
        ThreadHelper.runOnUiThread {
            if (view != null) {
                if (newScenesItems.isNotEmpty()) {
                    val numItems = view.findViewById<View>(R.id.num_items) as TextView
                    numItems.text = newScenesItems.size.toString()
                    view.findViewById<View>(R.id.count).visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(R.id.count).visibility = View.GONE
                }
            }
        }
    }

    override fun M0() {
        super.M0()
        refreshListener?.onRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshListener = object : RefreshListener {
            override fun onRefresh() {
                // U() is read at each refresh rather than captured when the listener is made.
                updateSceneCount(U())
            }
        }
        val intent = Intent("updateTabs")
        // Received by DashboardFragment, which hands it to its presenter to update the tabs.
        LocalBroadcastHelper.sendLocalBroadcast(intent)
    }

    override fun onAddClicked() {
        C1(Intent(s(), ScenesWizardActivity::class.java) )
    }

    override fun getDevices(): Array<Device> {
        val scenes = DeviceManager.scenes

        val lightScenes : ArrayList<Scene> = ArrayList()

        for(scene in scenes){
            val lightScene = Scene.getLightScene(scene)
            if(lightScene !=null){
                lightScenes.add(lightScene)
            }
        }

        // Keeps scenes that equal no getLightScene result; contains compares with equals, not
        // identity.
        val otherScenes = DeviceManager.scenes.filter { !lightScenes.contains(it) }


        return otherScenes.toTypedArray() as Array<Device>
    }

    override fun getPresenter3(): ItemSelectionListener {
        return presenter
    }

    override fun refreshDevices() {
        super.refreshDevices()
        // A device refresh also updates the scene count badge.
        refreshListener?.onRefresh()
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_gear_off
    }
    override fun getTitleResId(): Int? {
        return R.string.tab_scenes
    }

    override fun onTabShown() {
        FragmentUtils.showHelpDialog(s(),
                "scenesAccepted",
                R.string.tab_scenes_first_time_title,
                R.string.tab_scenes_first_time_message)
    }

    fun setPresenter5(presenter: ItemSelectionListener) {
        this.presenter = presenter
    }

    fun reload() {
        // Same as refreshDevices, so it refreshes the badge too.
        refreshDevices()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_collection, container, false)
        val framelayout = view.findViewById<FrameLayout>(R.id.collection_content_frameLayout)
        if (framelayout != null) {
            framelayout!!.addView(superView)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
