/*
 * Builds the expandable list row for a view device. It picks the row class from the device's type,
 * attaches a child row of action buttons and sets the row expanded exactly when the device is
 * flagged.
 */
package us.bridanix.lighting.util;

import org.jetbrains.annotations.NotNull;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowButtons;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowDimmer;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItem;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItemGroup;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowScene;
import us.bridanix.lighting.view.Controllable;
import us.bridanix.lighting.view.Device;
import us.bridanix.lighting.view.GroupDevice;
import us.bridanix.lighting.view.LocationDevice;

public final class DeviceWidgetFactory {
    public static final DeviceWidgetFactory instance = new DeviceWidgetFactory();

    private DeviceWidgetFactory() {}

    @NotNull
    public final ExpRowResItem createWidgetModel(@NotNull Device device) {
        // Five icon slots passed to the button row; slots 2 and 3 hold 0.
        int[] icons = {R.string.amb_icon_pencil, R.string.amb_icon_trash, 0, 0, R.string.amb_icon_star_on};

        ExpRowResItem model;
        // Checks run in this order, so a device that is Controllable and also a location or group
        // device gets the dimmer row.
        if (device instanceof Controllable) {
            model = new ExpRowDimmer(device);
        } else if (device instanceof LocationDevice) {
            model = new ExpRowScene(device);
        } else if (device instanceof GroupDevice) {
            model = new ExpRowResItemGroup(device);
            icons[2] = 0;
        } else {
            model = new ExpRowResItem(device);
        }

        model.addChild(new ExpRowButtons(icons));
        model.setExpanded(device.isFlagged());
        return model;
    }



}
