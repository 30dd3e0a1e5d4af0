/*
 * Builds an expandable row widget for a device, choosing a level-capable row for controllable
 * devices and a plain row otherwise. createWidget$default fills omitted arguments from a bitmask
 * before delegating to createWidget, and it substitutes the shared no-op handlers for any missing
 * callbacks.
 */
package us.bridanix.lighting.util;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.ui.widgets.expansionrow.DimmerSceneRow;
import us.bridanix.lighting.ui.widgets.expansionrow.ExpRowResItem;
import us.bridanix.lighting.ui.widgets.expansionrow.SceneDeviceRow;
import us.bridanix.lighting.view.Controllable;
import us.bridanix.lighting.view.Device;

public final class WidgetFactory {

    public static final WidgetFactory INSTANCE = new WidgetFactory();

    public final ExpRowResItem createWidget(Device device, Map<String, ? extends Object> attributes, boolean selectable, boolean on, boolean enabled, boolean showState, int level, Function1<? super Boolean, Unit> onSelectDevice, Function1<? super Boolean, Unit> onToggleState, Function1<? super Integer, Unit> onLevelAdjust) {
        Intrinsics.checkParameterIsNotNull(onSelectDevice, "onSelectDevice");
        Intrinsics.checkParameterIsNotNull(onToggleState, "onToggleState");
        Intrinsics.checkParameterIsNotNull(onLevelAdjust, "onLevelAdjust");
        // A null device yields a null widget rather than an exception.
        ExpRowResItem widget = null;
        if (device != null) {
            // Controllable devices get a row with level control, others a plain row
            Controllable controllable = device instanceof Controllable ? (Controllable) device : null;
            // DimmerSceneRow takes showState and level before enabled, unlike this method's
            // parameter order; SceneDeviceRow receives neither enabled, level nor the level
            // callback.
            ExpRowResItem itemView = controllable != null ? new DimmerSceneRow(controllable, attributes, selectable, on, showState, level, enabled, onSelectDevice, onToggleState, onLevelAdjust) : new SceneDeviceRow(device, attributes, selectable, on, showState, onSelectDevice, onToggleState);
            widget = itemView;
        }
        return widget;
    }

    public static ExpRowResItem createWidget$default(WidgetFactory widgetFactory, Device device, Map map, boolean selectable, boolean on, boolean enabled, boolean showState, int level, Function1 onSelectDevice, Function1 onToggleState, Function1 onLevelAdjust, int mask, Object marker) {

        // Bit n of mask marks parameter n as omitted, counting device as 0: 4 is selectable, 8 on,
        // 16 enabled, 32 showState, 64 level, and 128 to 512 the three callbacks. For example,
        // mask 192 gives level 100 and the no-op select handler, while device and map are always
        // taken as passed.
        return widgetFactory.createWidget(device, map, (mask & 4) != 0 ? false : selectable, (mask & 8) != 0 ? false : on, (mask & 16) != 0 ? false : enabled, (mask & 32) != 0 ? false : showState, (mask & 64) != 0 ? 100 : level, (mask & 128) != 0 ? NoOpSelectHandler.INSTANCE : onSelectDevice, (mask & 256) != 0 ? NoOpToggleHandler.INSTANCE : onToggleState, (mask & 512) != 0 ? NoOpLevelHandler.INSTANCE : onLevelAdjust);
    }

    private WidgetFactory() {
    }
}
