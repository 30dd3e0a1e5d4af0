/*
 * Ignores the set of scene days it is given, null included: invoke calls the empty accept and
 * returns Unit. SceneScheduleBinder holds INSTANCE as its default days callback.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDay;

final class NoOpDaysCallback extends Lambda<Unit> implements Function1<HashSet<SceneDay>, Unit> {
    public static final NoOpDaysCallback INSTANCE = new NoOpDaysCallback();

    NoOpDaysCallback() {
        super(1);
    }

    public final void accept(HashSet<SceneDay> it) {
    }

    public Unit invoke(HashSet<SceneDay> it) {
        accept(it);
        return Unit.INSTANCE;
    }
}
