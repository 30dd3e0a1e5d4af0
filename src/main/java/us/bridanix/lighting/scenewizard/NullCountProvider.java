/*
 * Supplier that always yields a null Integer. SceneScheduleBinder uses the shared INSTANCE as its
 * default count supplier.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullCountProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NullCountProvider INSTANCE = new NullCountProvider();

    NullCountProvider() {
        super(0);
    }

    public final Integer invoke() {
        return null;
    }
}
