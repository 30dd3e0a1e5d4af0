/*
 * Default days-changed listener that ignores the set it receives, so toggling a day before a real
 * listener is set changes nothing outside the presenter.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDay;

final class NoOpDaySetConsumer extends Lambda<Unit> implements Function1<HashSet<SceneDay>, Unit> {
    public static final NoOpDaySetConsumer INSTANCE = new NoOpDaySetConsumer();

    NoOpDaySetConsumer() {
        super(1);
    }

    @Override
    public Unit invoke(HashSet<SceneDay> hashSet) {
        accept(hashSet);
        return Unit.INSTANCE;
    }

    public final void accept(HashSet<SceneDay> it) {
        // Only the null check runs, so a null set still throws.
        Intrinsics.checkParameterIsNotNull(it, "it");
    }
}
