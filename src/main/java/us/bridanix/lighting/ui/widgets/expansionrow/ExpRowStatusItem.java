/*
 * Shows how a device can be reached as a one-word status next to a fixed title. The status comes
 * from whether the device has a local config and whether its endpoint model reports available, and
 * the label is then always re-enabled.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import us.bridanix.lighting.device.LightEndpoint;
import us.bridanix.lighting.view.BaseDevice;
import us.bridanix.lighting.view.Device;

/**
 * Manage layout and view updates for a table row entry representing a single device
 */
public final class ExpRowStatusItem extends ExpRowSubitem {

    public ExpRowStatusItem(String labelTitle, String labelHelp, Device device) {
        super(labelTitle, labelHelp, device);
    }

    private final class StatusHolder extends SubitemHolder {

        public StatusHolder(View parentView) {
            super(parentView);
        }

        @Override
        public void showDevice(Device device) {
            if (device instanceof BaseDevice) {
                LightEndpoint endpoint = device.getViewModel().getDeviceModel();
                // A missing endpoint counts as no cloud access.
                boolean cloudEnabled = (endpoint != null) ? endpoint.isAvailable() : false;
                // A config with an available endpoint gives "Local & Cloud", a config without one
                // gives "Local", no config with an available endpoint gives "Cloud", and neither
                // gives "None".
                String valueStr = (device.hasConfig() && cloudEnabled ? "Local & Cloud" :
                    device.hasConfig() ? "Local" :
                    cloudEnabled ? "Cloud" : "None");
                // The value is greyed out when there is no local config, even if cloud access
                // exists.
                setValue(valueStr, device.hasConfig());
            }

            TextView labelView = getLabelView();
            if (labelView != null) {
                // setValue may have disabled the label; turning it back on leaves only the value
                // greyed out.
                labelView.setEnabled(true);
            }
        }
    }

    @Override
    public SubitemHolder createHolder(View parentView) {
        bindContext(parentView);
        return new StatusHolder(parentView);
    }
}
