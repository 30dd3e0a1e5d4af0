/*
 * Shared do-nothing callback; it stays CredentialsPresenter's refresh handler until setOnRefresh
 * replaces it.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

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
