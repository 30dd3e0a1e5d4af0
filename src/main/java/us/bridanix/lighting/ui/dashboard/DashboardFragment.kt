/*
 * Hosts the dashboard's tab pager, forwards local update broadcasts to a PresenterBinder and
 * passes the add action to whichever tab is showing. onCreateView inflates the layout, sets up the
 * pager's tabs, gives the pager a way to fetch the add button and hands the pager to
 * updateHandler. Between onStart and onStop a receiver passes five broadcast actions to
 * updateHandler.handleIntent, and onStart also asks the presenter to update the tabs. The pager is
 * held only after onCreateView, so triggerAddAction does nothing before then.
 */
package us.bridanix.lighting.ui.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import us.bridanix.lighting.presenter.PresenterBinder
import us.bridanix.lighting.ui.adapters.LightingFragmentPager

class DashboardFragment : Fragment() {

    /**
     * Set in onCreateView and stays null if the layout has no view with that id.
     */
    private var pager: LightingFragmentPager? =  null
    /**
     * Built with this fragment at construction; it gets the pager in onCreateView and each
     * received intent from UpdateReceiver.
     */
    var updateHandler : PresenterBinder = PresenterBinder(this)
    /**
     * The pager reads this field through getAddButton on each call, so a provider assigned after
     * onCreateView still takes effect.
     */
    var addButtonProvider : () -> TextView? = NullViewProvider

    // Default provider that supplies no view
    private object NullViewProvider: () -> TextView? {
        override fun invoke(): TextView? {
            return null
        }
    }

    private fun getAddButton(): TextView? {
        return addButtonProvider.invoke()
    }

    /**
     * One instance is kept so that the receiver unregistered in onStop is the same object
     * registered in onStart.
     */
    private val updateReceiver = UpdateReceiver()
    private inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            updateHandler.handleIntent(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ocfDeviceListUpdated")
        intentFilter.addAction("favoritesDevicesUpdated")
        intentFilter.addAction("groupDevicesUpdated")
        intentFilter.addAction("sceneDevicesUpdated")
        intentFilter.addAction("updateTabs")
        // Registered here and unregistered in onStop, so broadcasts reach the presenter only between
        // the two calls.
        LocalBroadcastManager.getInstance(Application.getInstance().applicationContext).registerReceiver(updateReceiver, intentFilter)
        // Skipped when the binder has no presenter.
        updateHandler.presenter?.updateTabs()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(Application.getInstance().applicationContext).unregisterReceiver(updateReceiver)
    }

    // Forwards the add action to the current tab
    fun triggerAddAction(){
        if (pager != null) {
            // Throws ClassCastException unless the pager's adapter is a TabsAdapter; the current
            // page index selects the tab whose fragment gets the click.
            val adapter : LightingFragmentPager.TabsAdapter = pager!!.adapter as LightingFragmentPager.TabsAdapter
            adapter.tabs[pager!!.currentItem].getFragment().onAddClicked()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_connected, container, false)
        // Throws if either activity or its supportFragmentManager gives null, before any tabs are set up.
        val fragmentManager = activity?.supportFragmentManager
                ?: throw Exception("fragmentManager cannot be null.")
        // If the id is missing, pager is null, the safe calls below do nothing and attachPager
        // receives null.
        pager = view.findViewById(R.id.main_connected_view_pager)
        pager?.setupTabs(view, fragmentManager)
        pager?.setAddButtonInput { getAddButton() }

        updateHandler.attachPager(pager)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
