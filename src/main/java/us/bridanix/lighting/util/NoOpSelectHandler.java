/*
 * Shared one-argument function that unboxes a Boolean selection flag and ignores it, returning
 * Unit; WidgetFactory uses it when no select callback is given.
 */
package us.bridanix.lighting.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpSelectHandler extends Lambda implements Function1 {
    public static final NoOpSelectHandler INSTANCE = new NoOpSelectHandler();

    public final void onSelect(boolean selected) {
    }

    NoOpSelectHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object p1) {
        onSelect(((Boolean) p1).booleanValue());
        return Unit.INSTANCE;
    }
}
