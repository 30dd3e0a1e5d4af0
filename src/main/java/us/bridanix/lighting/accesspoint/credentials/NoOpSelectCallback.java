/*
 * Shared default for CredentialsPresenter's access-point click handler until setOnAccessPointClick
 * replaces it.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.model.ApInfo;

final class NoOpSelectCallback extends Lambda implements Function1 {
    public static final NoOpSelectCallback INSTANCE = new NoOpSelectCallback();

    NoOpSelectCallback() {
        super(1);
    }

    public final void onAccessPointSelected(@NotNull ApInfo it) {
        // The null check is the only action; a null ApInfo throws, anything else is ignored.
        Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
    }

    @Override
    public Object invoke(Object o) {
        onAccessPointSelected((ApInfo) o);
        return Unit.INSTANCE;
    }
}
