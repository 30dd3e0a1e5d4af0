/*
 * Integer callback that ignores its argument: invoke runs the empty accept and returns Unit.
 * SceneScheduleBinder starts with INSTANCE as its count callback until setCountCallback replaces
 * it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpCountCallback extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoOpCountCallback INSTANCE = new NoOpCountCallback();

    NoOpCountCallback() {
        super(1);
    }

    public final void accept(Integer it) {
    }

    public Unit invoke(Integer it) {
        accept(it);
        return Unit.INSTANCE;
    }
}
