/*
 * Shared do-nothing callback; it stays CredentialsPresenter's submit handler until setOnSubmit
 * replaces it.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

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
