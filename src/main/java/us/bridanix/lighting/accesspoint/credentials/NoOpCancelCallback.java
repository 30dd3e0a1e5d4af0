package us.bridanix.lighting.accesspoint.credentials;

import d.Unit;
import d.s.a.Function0;
import d.s.b.Lambda;

/**
 * Shared placeholder for onCancel. Invoking it has no effect.
 */
final class NoOpCancelCallback extends Lambda implements Function0 {
    public static final NoOpCancelCallback INSTANCE = new NoOpCancelCallback();

    NoOpCancelCallback() {
        super(0);
    }

    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }

    public final void execute() {
    }
}
