/*
 * Shared one-argument function that unboxes a Boolean toggle state and ignores it, returning Unit;
 * WidgetFactory uses it when no toggle callback is given.
 */
package us.bridanix.lighting.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpToggleHandler extends Lambda implements Function1 {
    public static final NoOpToggleHandler INSTANCE = new NoOpToggleHandler();

    public final void onToggle(boolean state) {
    }

    NoOpToggleHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object p1) {
        onToggle(((Boolean) p1).booleanValue());
        return Unit.INSTANCE;
    }
}
