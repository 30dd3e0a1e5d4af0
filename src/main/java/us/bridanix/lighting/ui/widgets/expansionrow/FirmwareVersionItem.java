package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import d.s.b.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.view.BaseDevice;
import us.bridanix.lighting.view.Device;

/**
 * Subitem that shows the device's firmware version. A device that is not a BaseDevice, or one that
 * reports a null or empty version, shows the unknown_version string instead.
 */
public final class FirmwareVersionItem extends ExpRowSubitem {

    public FirmwareVersionItem(String labelTitle, String labelHelp, Device device) {
        super(labelTitle, labelHelp, device);
        Intrinsics.c(labelTitle, "labelTitle");
        Intrinsics.c(labelHelp, "labelHelp");
        Intrinsics.c(device, "device");
    }

    @Override
    public ExpRowSubitem.SubitemHolder createHolder(View parentView)
    {
        Intrinsics.c(parentView, "parentView");
        bindContext(parentView);
        return new FirmwareVersionItem.FirmwareVersionHolder(parentView);
    }

    private final class FirmwareVersionHolder extends SubitemHolder {

        public FirmwareVersionHolder(View parentView) {
            super(parentView);
            Intrinsics.c(parentView, "parentView");
        }

        @Override
        public void updateFromDevice(Device device) {
            Intrinsics.c(device, "device");
            String version = null;
            if (device instanceof BaseDevice) {
                version = ((BaseDevice)device).getFirmwareVersion();
            }

            if (version == null || version.length() == 0) {
                version = Application.Companion.getApplicationContext().getString(R.string.unknown_version);
                Intrinsics.b(version, "Application.applicationC…R.string.unknown_version)");
            }
            // The value follows the device's enabled state, but the label is then forced enabled
            // so it stays readable when the device is disabled.
            setValue(version, device.isEnabled());
            TextView tv = getLabelView();
            if (tv != null) {
                tv.setEnabled(true);
            }
        }
    }

}
