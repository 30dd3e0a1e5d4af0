package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.Action;

/**
 * Default action listener. It discards every action, null included.
 *
 * Default action consumer. It ignores input, though the cast throws for anything but an Action or
 * null.
 */
final class NoOpActionConsumer extends Lambda<Unit> implements Function1<Action, Unit> {
    public static final NoOpActionConsumer INSTANCE = new NoOpActionConsumer();

    NoOpActionConsumer() {
        super(1);
    }

    public final void accept(Action action) {
    }

    public final void handle(Action action) {
    }

    @Override
    public Unit invoke(Action action) {
        accept(action);
        return Unit.INSTANCE;
    }
}
