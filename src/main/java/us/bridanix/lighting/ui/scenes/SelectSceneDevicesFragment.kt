/*
 * Lists devices that can be added to a scene and acts as the view for a DeviceSelectionPresenter.
 * The presenter fills rowItems through addDeviceRow when the base class asks for rows. The
 * continue button toggles the selection of every row through that presenter.
 */
package us.bridanix.lighting.ui.scenes

import android.os.Bundle
import android.view.View
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.device.BaseDevice
import us.bridanix.lighting.scenewizard.DeviceSelectionPresenter
import us.bridanix.lighting.model.SceneDeviceViewModel
import us.bridanix.lighting.ui.widgets.expRows.ExpRowFragment
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItem
import us.bridanix.lighting.ui.widgets.expansionrow.SceneDeviceRow as ExpRowSceneConfigItem
import us.bridanix.lighting.util.ViewPadding
import us.bridanix.lighting.util.WidgetFactory
import us.bridanix.lighting.view.ExpandableRow

open class SelectSceneDevicesFragment : ExpRowFragment() {

    private val rowItems = mutableListOf<ExpandableRow>()
    private val presenter = DeviceSelectionPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_select_scene_devices

    override val titleResId: Int? = null

    fun shouldShowHeader(): Boolean {
        return true
    }

    fun getHeaderLayoutId(): Int? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContinueListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupContinueListener() {
        // Both assertions require the view and continueButton to exist; the click goes through the
        // open getPresenter, so a subclass that overrides it receives the toggle.
        view!!.findViewById<TextView>(R.id.continueButton)!!.setOnClickListener {
            getPresenter().toggleSelectAll()
        }
    }

    fun updateTitle(title: String?) {
        view?.findViewById<TextView>(R.id.toolbarTitle)?.text = title
    }

    fun addDeviceRow(
        device: BaseDevice,
        group: Map<String, Any>?,
        isEditSceneFlow: Boolean,
        showLevelForOnOff: Boolean,
        showDetailsForOnOff: Boolean,
        onSelectDevice: (Boolean) -> Unit
    ) {
        // These rows only report selection: the target value is fixed at 100 and the toggle and
        // adjust callbacks do nothing, while the two display flags come from the caller. A null
        // widget is dropped.
        val newItem: ExpRowResItem? =
            WidgetFactory.INSTANCE.createWidget(
                device,
                group,
                showLevelForOnOff,
                showDetailsForOnOff,
                false,
                isEditSceneFlow,
                100,
                onSelectDevice,
                {},
                {}
            )?.apply {
                setViewIdValue(R.layout.exprow_device_picker)
            }
        newItem?.let { rowItems.add(newItem) }
    }

    fun clearRows() {
        rowItems.clear()
    }

    /**
     * populate runs first, so any rows it adds are included; the live rowItems list itself is
     * returned, so later clearRows or addDeviceRow calls change what the caller holds.
     */
    override fun getRows(): List<ExpandableRow> {
        getPresenter().populate()
        return rowItems
    }

    /**
     * Every row must be a SceneDeviceRow, or the cast throws.
     */
    fun getSceneDevices(): ArrayList<SceneDeviceViewModel> =
        ArrayList(rowItems.map { (it as ExpRowSceneConfigItem).toViewModel() })

    open fun getPresenter() = presenter

    fun setAllRowsSelected(selected: Boolean) {
        rowItems.forEach { (it as ExpRowSceneConfigItem).setChecked(selected) }
    }

    fun onSelectionChanged() {
    }

    fun setActionTitle(title: String?) {
        view?.findViewById<TextView>(R.id.continueButton)?.text = title
    }

    fun setPaddingSlim(slim: Boolean) {
        ViewPadding.instance.setVerticalPaddingRes(
            view?.findViewById<TextView>(R.id.toolbarTitle),
            if (slim) R.dimen.edit_scene_fragment_padding_slim else R.dimen.edit_scene_fragment_padding
        )
    }
}
