/*
 * Integer callback that drops its argument and returns Unit from invoke. SceneScheduleBinder uses
 * INSTANCE as the interval callback until setIntervalCallback is called.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpIntervalCallback extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoOpIntervalCallback INSTANCE = new NoOpIntervalCallback();

    NoOpIntervalCallback() {
        super(1);
    }

    public final void accept(Integer it) {
    }

    public Unit invoke(Integer it) {
        accept(it);
        return Unit.INSTANCE;
    }
}
