/*
 * Shared default for CredentialsPresenter's network-selected handler until setOnNetworkSelected
 * replaces it. It takes the SSID, display encryption and encryption list and returns Unit without
 * using them.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import us.bridanix.lighting.model.Encryption;

final class NoOpNetworkCallback extends Lambda implements Function3 {
    public static final NoOpNetworkCallback INSTANCE = new NoOpNetworkCallback();

    NoOpNetworkCallback() {
        super(3);
    }

    public final void onNetworkSelectedNoOp(@NotNull String ssid, @NotNull String encryption, @NotNull ArrayList<Encryption> security) {
        // Nothing else happens, but a null argument still fails these checks with an exception.
        Intrinsics.checkParameterIsNotNull(ssid, "<anonymous parameter 0>");
        Intrinsics.checkParameterIsNotNull(encryption, "<anonymous parameter 1>");
        Intrinsics.checkParameterIsNotNull(security, "<anonymous parameter 2>");
    }

    @Override
    public Object invoke(Object o1, Object o2, Object o3) {
        onNetworkSelectedNoOp((String) o1, (String) o2, (ArrayList) o3);
        return Unit.INSTANCE;
    }
}
