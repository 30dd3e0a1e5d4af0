/*
 * Lists scenes in a tab and shows a badge counting scenes whose bindingState is not END.
 * onViewCreated creates a refresh listener for the new view and broadcasts "updateTabs", an action
 * DashboardFragment listens for while started. onStart and refreshDevices call that listener,
 * which counts scenes on the calling thread and changes the badge on the UI thread. onDestroyView
 * clears the listener, so refreshes between views do nothing.
 */
package us.bridanix.lighting.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.device.Device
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

class ScenesTab : LightingFragmentPager.TabFragment() {

    /**
     * Callback that updates the scene badge; set in onViewCreated and cleared in onDestroyView.
     */
    interface RefreshListener {
        fun onRefresh()
    }

    /**
     * Stays null until onViewCreated, so onStart and refreshDevices before then leave the badge
     * unchanged.
     */
    private var refreshListener: RefreshListener? = null
    override var presenter: ItemSelectionListener = DashboardItemPresenter(this)

    /**
     * Example: three scenes with one at END give the badge text "2" and a visible count view,
     * while no scenes or all at END hide it. A null view skips all UI changes.
     */
    private fun updateSceneCount(view: View?) {
        val scenes = DeviceManager.getScenes()

        val newScenesItems = ArrayList<Scene>()

        for (i in scenes.indices) {
            val devid = scenes[i].bindingState
            if (devid != BindingState.END) {
                newScenesItems.add(scenes[i])
            }
        }
        ThreadHelper.runOnUiThread {
            if (view != null) {
                if (newScenesItems.isNotEmpty()) {
                    // The cast and the !! calls throw if the view lacks num_items or count.
                    val numItems = view.findViewById<View>(R.id.num_items) as TextView
                    numItems.text = newScenesItems.size.toString()
                    view.findViewById<View>(R.id.count)!!.visibility = View.VISIBLE
                } else {
                    view.findViewById<View>(R.id.count)!!.visibility = View.GONE
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Does nothing before onViewCreated or after onDestroyView.
        refreshListener?.onRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshListener = object : RefreshListener {
            override fun onRefresh() {
                // The view is read at each refresh rather than captured when the listener is made.
                updateSceneCount(view)
            }
        }
        // Sent after the listener is set, so a tab update coming back from the broadcast can
        // already refresh the badge.
        val intent = Intent("updateTabs")
        LocalBroadcastHelper.sendLocalBroadcast(intent)
    }

    override fun onAddClicked() {
        startActivity(Intent(activity, ScenesWizardActivity::class.java) )
    }

    /**
     * Example: with scenes A and B, findSceneFor(A) returning A and findSceneFor(B) returning
     * null, lightScenes is [A] and the result is [B]. getScenes is called twice, so a change
     * between the calls can make the two lists differ.
     */
    override val devices: Array<Device> get() {
        val scenes = DeviceManager.getScenes()

        val lightScenes : ArrayList<Scene> = ArrayList()

        for(scene in scenes){
            val lightScene = Scene.companion.findSceneFor(scene)
            if(lightScene !=null){
                lightScenes.add(lightScene)
            }
        }

        // Keeps scenes that equal no findSceneFor result; contains compares with equals, not
        // identity.
        val otherScenes = DeviceManager.getScenes().filter { !lightScenes.contains(it) }


        return otherScenes.toTypedArray() as Array<Device>
    }

    override fun refreshDevices() {
        super.refreshDevices()
        refreshListener?.onRefresh()
    }

    override val iconResId: Int get() {
        return R.drawable.ic_gear_off
    }
    override val titleResId: Int? get() {
        return R.string.tab_scenes
    }

    override fun onTabShown() {
        FragmentUtils.showHelpDialog(activity,
                "scenesAccepted",
                R.string.tab_scenes_first_time_title,
                R.string.tab_scenes_first_time_message)
    }

    /**
     * Public entry point that runs refreshDevices, which also refreshes the badge.
     */
    fun reload() {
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
        // Cleared before super so that no refresh reaches the view being destroyed.
        refreshListener = null
        super.onDestroyView()
    }

    override fun onResumeTasks() {
        // No cached views to clear.
    }
}
