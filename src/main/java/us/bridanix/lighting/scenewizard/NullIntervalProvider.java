/*
 * Always returns null. SceneScheduleBinder uses INSTANCE as the interval supplier, which feeds the
 * end presenter's minute.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullIntervalProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NullIntervalProvider INSTANCE = new NullIntervalProvider();

    NullIntervalProvider() {
        super(0);
    }

    public final Integer invoke() {
        return null;
    }
}
