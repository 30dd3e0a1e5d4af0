package us.bridanix.lighting.accesspoint.credentials;

import d.Unit;
import d.s.a.Function0;
import d.s.b.Lambda;

/**
 * Shared placeholder for onSubmit. Invoking it has no effect.
 */
final class NoOpSubmitCallback extends Lambda implements Function0 {
    public static final NoOpSubmitCallback INSTANCE = new NoOpSubmitCallback();

    NoOpSubmitCallback() {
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
