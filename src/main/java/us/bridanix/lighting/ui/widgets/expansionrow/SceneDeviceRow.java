/*
 * Renders one device in a scene editor row and keeps two independent flags: checked, which marks
 * the device as selected for the scene, and on, the power state to store. Tapping the row, radio
 * button or switch flips checked and reports it through onSelectDevice. Tapping the icon flips on
 * and reports it through onToggleState, but only on rows that are not selectable. Both paths
 * broadcast "sceneDevicesUpdated". setChecked also calls onStateChanged, the hook that subclasses
 * replace, and updates the holder once createHolder has stored it. toViewModel snapshots both
 * flags and getInitialLevel's result.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.scene.SceneDeviceModel;
import us.bridanix.lighting.scene.SceneDeviceState;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.view.Device;

public class SceneDeviceRow extends ExpRowResItem {

    /**
     * Stored settings read by key: "state" here and "level" in DimmerSceneRow. The map may be
     * null.
     */
    private Map<String, ? extends Object> deviceState;
    private final boolean selectable;
    private final boolean showSwitch;
    /**
     * Power state for the scene; it stays false unless the stored "state" says otherwise.
     */
    private boolean on;
    private boolean checked;
    /**
     * Null before createHolder; setChecked reaches the widgets only through it.
     */
    private SceneDeviceHolder holder;
    private final Function1<Boolean, Unit> onSelectDevice;
    private final Function1<Boolean, Unit> onToggleState;

    /**
     * Starts as ToggleNoOp so setChecked can always invoke it; subclasses replace it through
     * setStateListener.
     */
    private Function1<? super Boolean, Unit> onStateChanged;

    /**
     * Hook for the scene level. Null here means no level, and toViewModel passes the value through
     * unchanged.
     */
    protected Integer getInitialLevel() {
        return null;
    }

    public SceneDeviceRow(Device device, Map<String, ? extends Object> deviceState, boolean selectable, boolean showSwitch, boolean checked, Function1<? super Boolean, Unit> onSelectDevice, Function1<? super Boolean, Unit> onToggleState) {
        super(device);
        Intrinsics.checkParameterIsNotNull(device, "device");
        Intrinsics.checkParameterIsNotNull(onSelectDevice, "onSelectDevice");
        Intrinsics.checkParameterIsNotNull(onToggleState, "onToggleState");
        this.deviceState = deviceState;
        this.selectable = selectable;
        this.showSwitch = showSwitch;
        this.onSelectDevice = (Function1<Boolean, Unit>) onSelectDevice;
        this.onToggleState = (Function1<Boolean, Unit>) onToggleState;
        // Assigned before the state is read because setChecked below invokes it.
        onStateChanged = ToggleNoOp.INSTANCE;
        this.checked = checked;
        boolean initialOn;
        // A map without a "state" entry returns early, leaving on false and checked as passed,
        // while a null map forces both off. A stored value that is not a Boolean throws
        // ClassCastException.
        if (deviceState != null) {
            Boolean state = (Boolean) deviceState.get("state");
            if (state == null) {
                return;
            }
            initialOn = state;
        } else {
            // Without a stored state the row starts off and unchecked.
            initialOn = false;
            setChecked(false);
        }
        this.on = initialOn;
    }

    /**
     * Static so the icon click listener can write the private flag.
     */
    public static final void setOn(SceneDeviceRow row, boolean on) {
        row.on = on;
    }

    public final boolean isSelectable() {
        return this.selectable;
    }

    public final boolean isShowSwitch() {
        return this.showSwitch;
    }

    protected final boolean isOn() {
        return this.on;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public final void setHolder(SceneDeviceRow.SceneDeviceHolder holder) {
        this.holder = holder;
    }

    protected final void setStateListener(Function1<? super Boolean, Unit> consumer) {
        Intrinsics.checkParameterIsNotNull(consumer, "<set-?>");
        this.onStateChanged = consumer;
    }

    /**
     * The order is field, then listener, then widgets, so the listener already sees the new value
     * stored.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.onStateChanged.invoke(checked);
        SceneDeviceRow.SceneDeviceHolder currentHolder = this.holder;
        if (currentHolder != null) {
            currentHolder.setCheckedState(checked);
        }

    }

    public class SceneDeviceHolder extends ExpRowResItemViewHolder {

        private final ConstraintLayout layout;
        private final RadioButton radioButton;
        private final Switch switchButton;

        /**
         * The three views are required: if radio_button_layout, check_box or switch_button is
         * absent from the parent view, construction throws IllegalStateException.
         */
        public SceneDeviceHolder(View parentView, boolean selectable) {
            super(parentView);
            Intrinsics.checkParameterIsNotNull(parentView, "parentView");
            View layoutView = parentView.findViewById(R.id.radio_button_layout);
            Intrinsics.checkExpressionValueIsNotNull(layoutView, "parentView.findViewById(R.id.radio_button_layout)");
            this.layout = (ConstraintLayout) layoutView;
            View checkBoxView = parentView.findViewById(R.id.check_box);
            Intrinsics.checkExpressionValueIsNotNull(checkBoxView, "parentView.findViewById(R.id.check_box)");
            this.radioButton = (RadioButton) checkBoxView;
            View switchView = parentView.findViewById(R.id.switch_button);
            Intrinsics.checkExpressionValueIsNotNull(switchView, "parentView.findViewById(R.id.switch_button)");
            this.switchButton = (Switch) switchView;

            // Both widgets mirror checked, though only one is visible, chosen by showSwitch.
            this.setCheckedState(SceneDeviceRow.this.isChecked());

            this.radioButton.setVisibility(SceneDeviceRow.this.isShowSwitch() ? View.GONE : View.VISIBLE);
            this.switchButton.setVisibility(SceneDeviceRow.this.isShowSwitch() ? View.VISIBLE : View.GONE);
            TextView titleView = this.getTitleView();
            if (titleView != null) {
                // getTitleView returns the font icon view, so a selectable row disables the icon
                // view.
                titleView.setEnabled(!selectable);
            }

            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    // One listener serves all three widgets. It flips checked through setChecked,
                    // then passes the new value to onSelectDevice.
                    SceneDeviceRow rowItem = SceneDeviceRow.this;
                    rowItem.setChecked(!rowItem.isChecked());
                    rowItem.getOnSelectDevice().invoke(rowItem.isChecked());
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("sceneDevicesUpdated"), null, null);
                }
            };

            this.layout.setOnClickListener(listener);
            this.radioButton.setOnClickListener(listener);
            this.switchButton.setOnClickListener(listener);
        }

        public SceneDeviceHolder(View parentView, boolean selectable, int defaultsMask, DefaultConstructorMarker marker) {
            // Bit 2 of defaultsMask substitutes false for selectable: mask 2 with selectable true
            // gives false, while mask 0 keeps true.
            this(parentView, (defaultsMask & 2) != 0 ? false : selectable);
        }

        private final AppCompatTextView getTitleView() {
            return this.getFontIconView();
        }

        @Override
        public void bindDevice(Device device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            this.showDevice(device);
            if (this.getFontIconView() != null) {
                TextView titleView = this.getFontIconView();
                if (titleView != null) {

                    // Tapping the icon toggles the on/off state unless the row only selects the device.
                    View.OnClickListener listener =  new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view)
                        {
                            if (!SceneDeviceRow.this.isSelectable())
                            {
                                SceneDeviceRow rowItem = SceneDeviceRow.this;
                                SceneDeviceRow.setOn(rowItem, !rowItem.isOn());
                                rowItem.getOnToggleState().invoke(rowItem.isOn());
                                SceneDeviceHolder sceneDeviceHolder = SceneDeviceHolder.this;
                                // Only the icon state is redrawn with the flipped flag; the label
                                // is left unchanged.
                                sceneDeviceHolder.updateState(sceneDeviceHolder.outerRow().isOn(), sceneDeviceHolder.getIconName(device, sceneDeviceHolder.outerRow().isOn()), sceneDeviceHolder.getIconBackground(device));
                                LocalBroadcastHelper.sendLocalBroadcast(new Intent("sceneDevicesUpdated"), null, null);
                            }
                        }
                    };

                    titleView.setOnClickListener(listener);
                }

            }

        }

        @Override
        public void showDevice(Device device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            // Selectable rows always draw as on: selectable true with on false still passes true
            // to updateState.
            boolean isOn = SceneDeviceRow.this.isSelectable() || SceneDeviceRow.this.isOn();
            this.updateState(isOn, this.getIconName(device, isOn), this.getIconBackground(device));
            this.setLabel(device.getName());
        }

        final SceneDeviceRow outerRow() {
            return SceneDeviceRow.this;
        }

        public final void setCheckedState(boolean isChecked) {
            this.radioButton.setChecked(isChecked);
            this.switchButton.setChecked(isChecked);
        }
    }

    @Override
    public SceneDeviceRow.SceneDeviceHolder createHolder(View parentView)
    {
        Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        bindContext(parentView);
        SceneDeviceRow.SceneDeviceHolder sceneDeviceHolder = new SceneDeviceRow.SceneDeviceHolder(parentView, this.selectable);
        this.holder = sceneDeviceHolder;
        return sceneDeviceHolder;
    }

    public final Map<String, Object> getDeviceState()
    {
        return (Map<String, Object>)this.deviceState;
    }

    public final Function1<Boolean, Unit> getOnSelectDevice() {
        return this.onSelectDevice;
    }

    public final Function1<Boolean, Unit> getOnToggleState() {
        return this.onToggleState;
    }

    /**
     * Builds a new snapshot on each call. A device with no controller, or one whose plain address
     * is null, gets an empty address.
     */
    public final SceneDeviceViewModel toViewModel() {
        String moduleId = this.getDevice().getModuleId();
        MacAddress macAddress = this.getDevice().getController();
        String address;
        if (macAddress == null || (address = macAddress.getPlainAddress()) == null) {
            address = "";
        }

        PowerState powerState;
        if (this.on) {
            powerState = PowerState.ON;
        } else {
            if (this.on) {
                throw new NoWhenBranchMatchedException();
            }

            powerState = PowerState.OFF;
        }

        // The level is null for plain rows and is the stored level for DimmerSceneRow.
        SceneDeviceState sceneState = new SceneDeviceState(powerState, this.getInitialLevel());
        SceneDeviceModel model = new SceneDeviceModel(sceneState, moduleId, address, "", null);
        boolean selected = this.isChecked();
        return new SceneDeviceViewModel(model, selected);
    }
}
