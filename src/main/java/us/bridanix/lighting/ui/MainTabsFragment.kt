/*
 * Shows a list of devices as expandable rows, with a pull-to-refresh spinner, and sends each row's
 * button taps to the presenter. getRows builds one row per entry of the subclass's devices array
 * through DeviceWidgetFactory. Each row's child click goes to onDeviceButtonClick, which picks an
 * action by matching the button value against icon string resource ids. Broadcasts and presenter
 * callbacks toggle refreshLayout, which stays null until onCreateView runs, so spinner calls made
 * earlier do nothing. The three edit screens all start with request code 9, and their results come
 * back through onActivityResult to presenter.onSearchChanged.
 */
package us.bridanix.lighting.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import us.bridanix.ambient.R
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.ui.dashboard.FavoritesFragment
import us.bridanix.lighting.ui.groups.GroupEditActivity
import us.bridanix.lighting.ui.onboarding.view.DeviceEditActivity
import us.bridanix.lighting.ui.scenes.ScenesWizardActivity
import us.bridanix.lighting.ui.widgets.expRows.ExpRowFragment
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowButtons
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.DeviceWidgetFactory
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.view.ExpandableRow
import us.bridanix.lighting.view.GroupDevice
import us.bridanix.lighting.view.ItemActionHandler
import us.bridanix.lighting.view.ItemSelectionListener
import us.bridanix.lighting.view.LocationDevice
import us.bridanix.lighting.view.MainNavigator
import us.bridanix.lighting.view.Selectable

abstract class MainTabsFragment : ExpRowFragment(), ItemActionHandler
{
    // Hands back the DeviceManager singleton object itself, not a per-fragment copy.
    override fun getAppState(): DeviceManager = DeviceManager

    // Assigned only in onCreateView; every use goes through a safe call, so spinner updates before
    // that point do nothing.
    private var refreshLayout: SwipeRefreshLayout? = null

    private var iconTextView: TextView? = null


    override fun onResume()
    {
        super.onResume()

        if(iconTextView != null && iconTextView != null)
        {
            iconTextView!!.typeface = Typeface.createFromAsset(context?.assets, "fonts/BridanixIcons.ttf")
        }
    }

    override fun onStart()
    {
        super.onStart()
        // Spinner state is set from DeviceManager.isUpdatingClouds on every call here, the same
        // way onCreateView sets it.
        refreshLayout?.setRefreshing(DeviceManager.isUpdatingClouds)
        presenter.loadData()
    }


    // Supplied by each subclass; getRows reads it once per rebuild.
    protected abstract val devices:Array<Device>
    abstract val presenter: ItemSelectionListener

    override fun getLayoutId(): Int
        = R.layout.exprow_fragment_devices


    // True when the subclass gives no title resource.
    fun hasNoTitle():Boolean
    {
        return titleResId == null
    }


    override fun onBroadcastReceived(intent: Intent?)
    {
        super.onBroadcastReceived(intent)

        // A null intent or any action other than these two is ignored after the superclass handles
        // it.
        intent?.let {
            when(it.action)
            {
                "ocgDeviceListRefreshing"->
                {
                    // An already running spinner is left alone; only an idle one is started.
                    refreshLayout?.let{ if(!it.isRefreshing()) it.setRefreshing(true) }
                }
                "ocfDeviceListUpdated"->
                {
                    Logger.debug(TAG, "Notified devices updated - update list")

                    refreshLayout?.let { if(it.isRefreshing()) it.setRefreshing(false) }

                    // Runs the row reload on the IO dispatcher instead of the broadcast's thread.
                    launch (Dispatchers.IO) {
                        refreshDevices()
                    }
                }
            }
        }
    }


    override fun getRows(): MutableList<ExpandableRow>
    {
        val newRows = mutableListOf<ExpandableRow>()
        // Reads the abstract property once, so the loop walks a single array even if the
        // subclass's getter builds a new one each time.
        val devices = devices
        // Logs the number of device types from DeviceManager, not the length of the devices array.
        Logger.verbose(TAG, "Calling buildRows with size = " + DeviceManager.getDeviceTypes().size)

        for(device in devices)
        {
            val rowItem = DeviceWidgetFactory.instance.createWidgetModel(device)
            // If the widget has no child row, no click listener is set, but the row is still added
            // below.
            rowItem.findChildRow()?.setClickListener(object : ExpandableRow.ClickListener{
                override fun onClick(row:ExpandableRow) {
                    // Assumes the child row is an ExpRowButtons; its selectedIndex is passed on as
                    // buttonId and matched against icon string ids.
                    val expRow = row as ExpRowButtons
                    onDeviceButtonClick(device, expRow.selectedIndex)
                }
            })

            newRows.add(rowItem)
        }
        return newRows
    }


    // The star buttons work even when the feature is off; every other button needs
    // presenter.isFeatureEnabled() and otherwise shows the sync alert. Example: pencil on a
    // GroupDevice with the feature on calls presenter.onDeviceHeld.
    fun onDeviceButtonClick(device:Device, buttonId:Int)
    {
        when (buttonId)
        {
            R.string.amb_icon_star_off, R.string.amb_icon_star_on ->
            {
                Logger.debug(TAG, "Star action on " + device.name)

                // A device that isn't Selectable is not changed, but the log line above still
                // runs.
                if(device is Selectable)
                    device.isSelected = !device.isSelected

                // Only a FavoritesFragment reloads its rows right away; other tabs keep the rows
                // they already built.
                if (this is FavoritesFragment)
                    refreshDevices()
            }
            else ->
            {
                if(presenter.isFeatureEnabled())
                {
                    when (buttonId)
                    {
                        R.string.amb_icon_calendar_on ->
                        {
                            Logger.debug(TAG, "Calendar action on " + device.name)
                            // Calendar acts only on a LocationDevice; any other device is just
                            // logged.
                            if(device is LocationDevice)
                                presenter.onDeviceSelected(device)
                        }
                        R.string.amb_icon_clock ->
                        {
                            // Timer only logs; nothing else happens.
                            Logger.debug(TAG, "Timer action on " + device.name)
                        }
                        R.string.amb_icon_pencil ->
                        {
                            Logger.debug(TAG, "Edit action on " + device.name)

                            // LocationDevice is checked before GroupDevice, so a device that were
                            // both would open details.
                            if (device is LocationDevice)
                                presenter.onDeviceDetails(device)
                            else if (device is GroupDevice)
                                presenter.onDeviceHeld(device)
                            else
                                presenter.onDeviceEdit(device)
                        }
                        R.string.amb_icon_trash ->
                        {
                            Logger.debug(TAG, "Trash action on " + device.name)

                            // The delete and the reload after it run one after the other in the
                            // same IO coroutine, so the rows are rebuilt only once the presenter's
                            // delete call returns.
                            launch (Dispatchers.IO)
                            {
                                if (device is LocationDevice)
                                    presenter.onDeleteScene(device)
                                else if (device is GroupDevice)
                                    presenter.onDeleteGroup(device)
                                else
                                    presenter.onDeleteDevice(device)

                                // Names the fragment explicitly from inside the coroutine block.
                                this@MainTabsFragment.refreshDevices()
                            }
                        }
                        else -> Logger.error(TAG, "Button press detected for invalid button")
                    }
                }
                else
                {
                    showAlertDialog()
                }
            }
        }
    }


    override fun handleAlert(alert:SyncAlert):Boolean {
        // Passes the current activity, which is null when the fragment is detached.
        return alert.isConfirmed(activity)
    }

    open fun refreshDevices() {
        // By default this just rebuilds the rows through reloadRows; subclasses may override it.
        reloadRows()
    }

    override fun showAlertDialog() {
        // Does nothing when the fragment has no activity.
        activity?.let{SyncAlert.showIfIdle(it)}
    }

    override fun showToast(messageResId:Int)
    {
        // Runs in a coroutine started by launch, with no dispatcher named, so the toast is shown
        // on the scope's default context and not the caller's thread.
        launch {
            Toast.makeText(context, resources.getString(messageResId), Toast.LENGTH_LONG).show()
        }
    }


    override fun showSpinner(show:Boolean)
    {
        launch {
            refreshLayout?.setRefreshing(show)
        }
    }


    override fun stopUpdates()
    {
        // Stopping updates only hides the spinner here.
        showSpinner(false)
    }


    override fun setDashboardBusy(busy:Boolean)
    {
        // The dashboard's binder marks every tab busy or idle.
        (activity as? MainNavigator)?.getPresenterBinder()?.setBusy(busy)
    }


    override fun openDeviceEdit(device:Device)
    {
        // All three edit launchers share request code 9, so onActivityResult handles them in one
        // branch. Each one sends moduleId under a different extra key.
        startActivityForResult(Intent(activity, DeviceEditActivity::class.java).putExtra("moduleId", device.moduleId), 9)
    }


    override fun openGroupEdit(device:Device)
    {
        startActivityForResult(Intent(activity, GroupEditActivity::class.java).putExtra("groupId", device.moduleId), 9)
    }


    override fun openSceneWizard(device:Device)
    {
        startActivityForResult(Intent(activity, ScenesWizardActivity::class.java).putExtra("sceneId", device.moduleId), 9)
    }


    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 9)
        {
            // -1 is Activity.RESULT_OK, so this passes true for a completed edit and false for a
            // cancel or any other result.
            presenter.onSearchChanged(-1 == resultCode)
        }
    }


    override fun onCreateView(inflater:LayoutInflater, group:ViewGroup?, bundle:Bundle?) : View?
    {
        // The superclass must return a view, and its layout must contain swiperefresher; otherwise
        // these non-null assertions throw.
        val view = super.onCreateView(inflater, group, bundle)!!
        val layout = view.findViewById<SwipeRefreshLayout>(R.id.swiperefresher)!!

        layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The refresh runs on IO. The spinner is not cleared here; that waits for the
                // list-updated broadcast or a later showSpinner(false) or stopUpdates().
                launch(Dispatchers.IO)
                {
                    Logger.debug(TAG, "UPDATE called from MainTabsFragment")
                    presenter.refresh()
                    SyncAlert.showIfIdle(activity)
                }
            }
        })

        // Starts the spinner if a cloud update is already running when the view is created.
        layout.setRefreshing(DeviceManager.isUpdatingClouds)
        refreshLayout = layout

        return view
    }


    companion object {
        private val TAG = MainTabsFragment::class.java.simpleName
    }
}
