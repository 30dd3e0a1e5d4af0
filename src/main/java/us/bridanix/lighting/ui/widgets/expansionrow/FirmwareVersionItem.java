/*
 * Shows a device's firmware version as the value of a subitem. When the device is not a
 * BaseDevice, or reports a null or empty version, it falls back to the unknown_version string.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.view.BaseDevice;
import us.bridanix.lighting.view.Device;

public final class FirmwareVersionItem extends ExpRowSubitem {

    public FirmwareVersionItem(String labelTitle, String labelHelp, Device device) {
        super(labelTitle, labelHelp, device);
        Intrinsics.checkParameterIsNotNull(labelTitle, "labelTitle");
        Intrinsics.checkParameterIsNotNull(labelHelp, "labelHelp");
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    /**
     * bindContext runs before the holder is created, and each call returns a new holder.
     */
    @Override
    public ExpRowSubitem.SubitemHolder createHolder(View parentView)
    {
        Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        bindContext(parentView);
        return new FirmwareVersionItem.FirmwareVersionHolder(parentView);
    }

    private final class FirmwareVersionHolder extends SubitemHolder {

        public FirmwareVersionHolder(View parentView) {
            super(parentView);
            Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        }

        @Override
        public void showDevice(Device device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            String version = null;
            if (device instanceof BaseDevice) {
                version = ((BaseDevice)device).getFirmwareVersion();
            }

            if (version == null || version.length() == 0) {
                // The fallback is read from the application-wide context rather than from the
                // row's view.
                version = Application.Companion.getContext().getString(R.string.unknown_version);
                Intrinsics.checkExpressionValueIsNotNull(version, "Application.applicationC…R.string.unknown_version)");
            }
            // The value follows the device's online state, but the label is then forced enabled
            // so it stays readable when the device is offline.
            setValue(version, device.isOnline());
            TextView tv = getLabelView();
            if (tv != null) {
                tv.setEnabled(true);
            }
        }
    }

}
