/*
 * Always returns null. It is SceneScheduleBinder's default offset supplier, which feeds the end
 * presenter's hour value.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullOffsetProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NullOffsetProvider INSTANCE = new NullOffsetProvider();

    NullOffsetProvider() {
        super(0);
    }

    public final Integer invoke() {
        return null;
    }
}
