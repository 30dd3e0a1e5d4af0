/*
 * Shared default for CredentialsPresenter's connect handler. invoke casts its five arguments to
 * three Strings and two Booleans and returns Unit without acting on them.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class NoOpConnectCallback extends Lambda implements Function5 {
    public static final NoOpConnectCallback INSTANCE = new NoOpConnectCallback();

    NoOpConnectCallback() {
        super(5);
    }

    public final void onConnectNoOp(@NotNull String ssid,
                                    @NotNull String password, @NotNull String encryption, boolean
                                            storeCredentials, boolean useAsDefault) {
        // Even though nothing is done, a null string fails these Kotlin checks and throws.
        Intrinsics.checkParameterIsNotNull(ssid, "<anonymous parameter 0>");
        Intrinsics.checkParameterIsNotNull(password, "<anonymous parameter 1>");
        Intrinsics.checkParameterIsNotNull(encryption, "<anonymous parameter 2>");
    }

    @Override
    public Object invoke(Object o1, Object o2, Object o3, Object o4, Object o5) {
        // Both Boolean casts unbox into primitives, so a null flag would throw here.
        onConnectNoOp((String) o1, (String) o2, (String) o3, (Boolean) o4, (Boolean) o5);
        return Unit.INSTANCE;
    }
}
