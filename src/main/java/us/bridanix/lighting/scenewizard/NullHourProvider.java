/*
 * Hour supplier that always returns null. Its INSTANCE is SceneScheduleBinder's default until
 * setHourSupplier replaces it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullHourProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NullHourProvider INSTANCE = new NullHourProvider();

    NullHourProvider() {
        super(0);
    }

    public final Integer invoke() {
        return null;
    }
}
