package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import d.s.b.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.view.BaseDevice;
import us.bridanix.lighting.view.Device;

/**
 * Subitem that shows the device's hardware version. Anything other than a BaseDevice, or a null or
 * empty version, falls back to the unknown_version string.
 */
public final class HardwareVersionItem extends ExpRowSubitem {

    public HardwareVersionItem(String labelTitle, String labelHelp, Device device) {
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
        return new HardwareVersionItem.HardwareVersionHolder(parentView);
    }

    private final class HardwareVersionHolder extends SubitemHolder {

        public HardwareVersionHolder(View parentView) {
            super(parentView);
            Intrinsics.c(parentView, "parentView");
        }

        @Override
        public void updateFromDevice(Device device)
        {
            Intrinsics.c(device, "device");
            String version = null;
            if (device instanceof BaseDevice)
            {
                version = ((BaseDevice)device).getHardwareVersion();
            }

            if (version == null || version.length() == 0)
            {
                version = Application.Companion.getApplicationContext().getString(R.string.unknown_version);
                Intrinsics.b(version, "Application.applicationC…R.string.unknown_version)");
            }

            // The value text follows device.isEnabled(). The label is re-enabled afterwards, so it
            // never greys out along with the device.
            setValue(version, device.isEnabled());
            TextView tv = getLabelView();
            if (tv != null)
            {
                tv.setEnabled(true);
            }
        }
    }

}
