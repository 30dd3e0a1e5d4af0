/*
 * Minute supplier whose invoke always returns null. SceneScheduleBinder holds INSTANCE until
 * setMinuteSupplier is called.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullMinuteProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NullMinuteProvider INSTANCE = new NullMinuteProvider();

    NullMinuteProvider() {
        super(0);
    }

    public final Integer invoke() {
        return null;
    }
}
