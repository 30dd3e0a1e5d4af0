/*
 * Shared do-nothing callback; it stays CredentialsPresenter's cancel handler until setOnCancel
 * replaces it.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCancelCallback extends Lambda implements Function0 {
    public static final NoOpCancelCallback INSTANCE = new NoOpCancelCallback();

    NoOpCancelCallback() {
        // The Lambda base class takes the arity: zero arguments here.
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
