/*
 * Presents a device as a toggleable member of a light group and turns the row's state into a
 * GroupItem for saving. The row owns the checked flag, and GroupConfigHolder mirrors it on a
 * switch while hiding the radio button. A tap on the row, the radio button or the switch flips the
 * flag and broadcasts "groupDevicesUpdated". Listeners can then re-read the rows through isChecked
 * or toGroupItem.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import us.bridanix.ambient.R;
import us.bridanix.lighting.model.GroupItem;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.view.Device;

/**
 * Manage layout and view updates for a table row entry for light groups
 */
public final class ExpRowGroupConfigItem extends ExpRowResItem {

    /**
     * The controller's MAC address is passed as a string, along with the row's current toggle state.
     */
    public GroupItem toGroupItem() {
        return new GroupItem(getDevice().getModuleId(), checked, String.valueOf(getDevice().getController()));
    }

    public final class GroupConfigHolder extends ExpRowResItemViewHolder {

        private final ConstraintLayout layoutView;

        private final RadioButton checkBox;

        private final Switch switchView;

        public GroupConfigHolder(View parentView) {
            super(parentView);
            this.layoutView = parentView.findViewById(R.id.radio_button_layout);
            this.checkBox = parentView.findViewById(R.id.check_box);
            this.switchView = parentView.findViewById(R.id.switch_button);

            // The row's flag is the source of truth and the holder starts from it. All three views
            // must exist in the layout, or the lines below throw NullPointerException.
            setCheckedState(checked);

            checkBox.setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = view -> {
                ExpRowGroupConfigItem.this.checked = !ExpRowGroupConfigItem.this.checked;
                // Re-applies the flipped flag to both widgets, overriding the switch's own toggle
                // so both always equal the row's flag.
                setCheckedState(ExpRowGroupConfigItem.this.checked);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent("groupDevicesUpdated"), null, null);
            };
            layoutView.setOnClickListener(onClickListener);
            checkBox.setOnClickListener(onClickListener);
            switchView.setOnClickListener(onClickListener);
        }

        @Override
        public void bindDevice(Device device) {
            setCheckedState(checked);
            showDevice(device);
        }

        @Override
        public void showDevice(Device device) {
            showPending(device.isBusy());
            updateState(true, getIconName(device, true), getIconBackground(device));
            setLabel(device.getName());
        }

        public void setCheckedState(boolean checked) {
            checkBox.setChecked(checked);
            switchView.setChecked(checked);
        }
    }

    /**
     * Starts as the constructor's value and is flipped only by taps; binding never resets it.
     */
    private boolean checked;

    public ExpRowGroupConfigItem(Device device, boolean checked) {
        super(device);
        this.checked = checked;
    }

    @Override
    public GroupConfigHolder createHolder(View parentView) {
        bindContext(parentView);
        return new GroupConfigHolder(parentView);
    }

    public boolean isChecked() {
        return checked;
    }
}
