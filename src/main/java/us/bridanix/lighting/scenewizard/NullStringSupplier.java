/*
 * A shared zero-argument supplier that returns null on every call; its Void return type means no
 * other value can come from it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullStringSupplier extends Lambda implements Function0 {
    public static final NullStringSupplier INSTANCE = new NullStringSupplier();

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullStringSupplier() {
        super(0);
    }
}
