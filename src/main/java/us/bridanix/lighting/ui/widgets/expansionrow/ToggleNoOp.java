/*
 * A single shared Function1 that takes a Boolean, does nothing and returns Unit. SceneDeviceRow
 * installs it before calling setChecked, and subclasses can later replace it.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default state listener that ignores every change.
final class ToggleNoOp extends Lambda implements Function1 {
    public static final ToggleNoOp INSTANCE;

    public final void consume(boolean checked) {
    }

    @Override
    public Object invoke(Object value) {
        this.consume((Boolean)value);
        return Unit.INSTANCE;
    }

    static {
        INSTANCE = new ToggleNoOp();
    }

    ToggleNoOp() {
        super(1);
    }
}
