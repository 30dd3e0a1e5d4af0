/*
 * Shows the scene's device rows with per-device action controls and acts as the view for a
 * ScenePresenter. The presenter adds rows through addDeviceRow and can clear them or select them
 * all. The base class pulls the list through getRows, which first lets the presenter rebuild.
 * getSceneDevices turns the current rows into view models.
 */
package us.bridanix.lighting.ui.scenes

import android.os.Bundle
import android.view.View
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.device.BaseDevice
import us.bridanix.lighting.scenewizard.ScenePresenter
import us.bridanix.lighting.model.SceneDeviceViewModel
import us.bridanix.lighting.ui.widgets.expRows.ExpRowFragment
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItem
import us.bridanix.lighting.ui.widgets.expansionrow.SceneDeviceRow as ExpRowSceneConfigItem
import us.bridanix.lighting.util.ViewPadding
import us.bridanix.lighting.util.WidgetFactory
import us.bridanix.lighting.view.ExpandableRow

class SelectSceneActionsFragment : ExpRowFragment() {

    /**
     * Holds the rows the presenter added; getSceneDevices and setAllRowsSelected cast every row to
     * SceneDeviceRow, so only that row type may be stored.
     */
    private val rowItems = mutableListOf<ExpandableRow>()
    private val presenter = ScenePresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_select_scene_actions

    override val titleResId: Int? = null

    fun shouldShowHeader(): Boolean {
        return true
    }

    fun getHeaderLayoutId(): Int? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter refreshes before the header button's listener is attached.
        presenter.refresh()
        setupActionButtonListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupActionButtonListener() {
        view?.findViewById<TextView>(R.id.actionButton)?.setOnClickListener {
            presenter.toggleSelectAll()
        }
    }

    fun updateTitle(title: String?) {
        view?.findViewById<TextView>(R.id.headerTitle)?.text = title
    }


    fun addDeviceRow(
        device: BaseDevice,
        group: Map<String, Any>?,
        isEditSceneFlow: Boolean,
        initialTargetValue: Int,
        onSelectDevice: (Boolean) -> Unit,
        onToggleDevice: (Boolean) -> Unit,
        onAdjustValue: (Int) -> Unit
    ) {
        // The factory may return null, and such a device is skipped; the fixed flags are true,
        // true and false, while the caller's target value and three callbacks pass straight
        // through.
        val newItem: ExpRowResItem? =
            WidgetFactory.INSTANCE.createWidget(
                device,
                group,
                true,
                true,
                false,
                isEditSceneFlow,
                initialTargetValue,
                onSelectDevice,
                onToggleDevice,
                onAdjustValue
            )
                ?.apply { setViewIdValue(R.layout.exprow_device_picker) }
        newItem?.let { rowItems.add(newItem) }
    }

    fun clearRows() {
        rowItems.clear()
    }

    override fun getRows(): List<ExpandableRow> {
        // rebuildBindings runs before the snapshot, so rows it adds during this call are included;
        // toList gives the caller a copy that later clearRows calls do not change.
        presenter.rebuildBindings()
        return rowItems.toList()
    }

    fun getSceneDevices(): ArrayList<SceneDeviceViewModel> =
        ArrayList(rowItems.map { (it as ExpRowSceneConfigItem).toViewModel() })

    fun getPresenter() = presenter

    fun setAllRowsSelected(selected: Boolean){
        rowItems.forEach { (it as ExpRowSceneConfigItem).setChecked(selected) }
    }

    fun setSubtitleText(text: String?) {
        view?.findViewById<TextView>(R.id.header_text)?.text = text
    }

    fun setActionTitle(title: String?) {
        view?.findViewById<TextView>(R.id.actionButton)?.text = title
    }

    /**
     * A slim header gets the slim padding dimension for headerTitle, otherwise the regular one.
     */
    fun setHeaderPadding(slim: Boolean) {
        ViewPadding.instance.setVerticalPaddingRes(
            view?.findViewById<TextView>(R.id.headerTitle),
            if (slim) R.dimen.edit_scene_fragment_padding_slim else R.dimen.edit_scene_fragment_padding
        )
    }

    fun refreshContent() {
        reloadRows()
    }
}
