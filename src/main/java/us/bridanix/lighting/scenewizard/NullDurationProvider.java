/*
 * Returns null every time it is invoked. SceneScheduleBinder uses it as the default duration
 * supplier, which also backs the start presenter's offset.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullDurationProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NullDurationProvider INSTANCE = new NullDurationProvider();

    NullDurationProvider() {
        super(0);
    }

    public final Integer invoke() {
        return null;
    }
}
