/*
 * Shows a device's hardware version as the value of a subitem. It uses the unknown_version string
 * when the device is not a BaseDevice or its version is null or empty.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.view.BaseDevice;
import us.bridanix.lighting.view.Device;

public final class HardwareVersionItem extends ExpRowSubitem {

    public HardwareVersionItem(String labelTitle, String labelHelp, Device device) {
        super(labelTitle, labelHelp, device);
        Intrinsics.checkParameterIsNotNull(labelTitle, "labelTitle");
        Intrinsics.checkParameterIsNotNull(labelHelp, "labelHelp");
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    /**
     * The context is bound from the parent view first; a fresh holder is returned on every call.
     */
    @Override
    public ExpRowSubitem.SubitemHolder createHolder(View parentView)
    {
        Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        bindContext(parentView);
        return new HardwareVersionItem.HardwareVersionHolder(parentView);
    }

    private final class HardwareVersionHolder extends SubitemHolder {

        public HardwareVersionHolder(View parentView) {
            super(parentView);
            Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        }

        @Override
        public void showDevice(Device device)
        {
            Intrinsics.checkParameterIsNotNull(device, "device");
            String version = null;
            if (device instanceof BaseDevice)
            {
                version = ((BaseDevice)device).getHardwareVersion();
            }

            if (version == null || version.length() == 0)
            {
                // The fallback string is looked up through the application-wide context, not
                // through this holder's view.
                version = Application.Companion.getContext().getString(R.string.unknown_version);
                Intrinsics.checkExpressionValueIsNotNull(version, "Application.applicationC…R.string.unknown_version)");
            }

            // The value text follows device.isOnline(). The label is re-enabled afterwards, so it
            // never greys out when the device is offline.
            setValue(version, device.isOnline());
            TextView tv = getLabelView();
            if (tv != null)
            {
                tv.setEnabled(true);
            }
        }
    }

}
