/*
 * Default level listener for ActionSelectionPresenter; it drops every level. notifyLevel calls it
 * only with non-null values, which invoke unboxes into accept.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpLevelConsumer extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final NoOpLevelConsumer INSTANCE = new NoOpLevelConsumer();

    NoOpLevelConsumer() {
        super(1);
    }

    public final void accept(int level) {
    }

    @Override
    public Unit invoke(Integer num) {
        accept(num);
        return Unit.INSTANCE;
    }
}
