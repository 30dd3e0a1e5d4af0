package us.bridanix.lighting.accesspoint.credentials;

import d.Unit;
import d.s.a.Function0;
import d.s.b.Lambda;

/**
 * Shared placeholder for onRefresh. Invoking it has no effect.
 */
final class NoOpRetryCallback extends Lambda implements Function0 {
    public static final NoOpRetryCallback INSTANCE = new NoOpRetryCallback();

    NoOpRetryCallback() {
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
