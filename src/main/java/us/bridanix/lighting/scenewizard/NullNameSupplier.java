/*
 * A shared zero-argument function object whose invoke always returns null, typed as Void, for use
 * wherever a nullable name supplier is expected.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullNameSupplier extends Lambda implements Function0 {
    public static final NullNameSupplier INSTANCE = new NullNameSupplier();

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullNameSupplier() {
        super(0);
    }
}
