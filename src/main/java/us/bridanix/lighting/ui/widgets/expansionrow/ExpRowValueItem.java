/*
 * Shows a device's display value next to a fixed title. For BaseDevice instances the value comes
 * from getDisplayValue and is greyed out when the device has no config; other devices leave the
 * value as it was. The label is then re-enabled, since setValue may have disabled it.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import us.bridanix.lighting.view.BaseDevice;
import us.bridanix.lighting.view.Device;

/**
 * Manage layout and view updates for a table row entry representing a single device
 */
public final class ExpRowValueItem extends ExpRowSubitem {

    public ExpRowValueItem(String labelTitle, String labelHelp, Device device) {
        super(labelTitle, labelHelp, device);
    }

    public final class ValueHolder extends SubitemHolder {

        public ValueHolder(View parentView) {
            super(parentView);
        }

        @Override
        public void showDevice(Device device) {
            if (device instanceof BaseDevice) {
                BaseDevice deviceImpl = (BaseDevice) device;
                setValue(deviceImpl.getDisplayValue(), device.hasConfig());
            }

            TextView labelView = getLabelView();
            if (labelView != null) {
                labelView.setEnabled(true);
            }
        }
    }

    @Override
    public SubitemHolder createHolder(View parentView) {
        // Binds the context before building the holder.
        bindContext(parentView);
        return new ValueHolder(parentView);
    }
}
