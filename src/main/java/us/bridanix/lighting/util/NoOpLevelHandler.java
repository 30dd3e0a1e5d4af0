/*
 * Shared one-argument function that unboxes an Integer level and ignores it, returning Unit;
 * WidgetFactory uses it when no level-adjust callback is given.
 */
package us.bridanix.lighting.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpLevelHandler extends Lambda implements Function1 {
    public static final NoOpLevelHandler INSTANCE = new NoOpLevelHandler();

    public final void onLevelAdjust(int level) {
    }

    NoOpLevelHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object p1) {
        onLevelAdjust(((Number) p1).intValue());
        return Unit.INSTANCE;
    }
}
