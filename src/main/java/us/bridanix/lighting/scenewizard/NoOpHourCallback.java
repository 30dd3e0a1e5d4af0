/*
 * Discards an hour value: invoke calls the empty accept and returns Unit. SceneScheduleBinder
 * keeps INSTANCE as its hour callback until another one is set.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpHourCallback extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoOpHourCallback INSTANCE = new NoOpHourCallback();

    NoOpHourCallback() {
        super(1);
    }

    public final void accept(Integer it) {
    }

    public Unit invoke(Integer it) {
        accept(it);
        return Unit.INSTANCE;
    }
}
