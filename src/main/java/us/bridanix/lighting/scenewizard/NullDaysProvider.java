/*
 * Always returns null instead of a day set. SceneScheduleBinder starts with INSTANCE, so the
 * summary presenter sees null days until a real supplier is set.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDay;

final class NullDaysProvider extends Lambda<HashSet<SceneDay>> implements Function0<HashSet<SceneDay>> {
    public static final NullDaysProvider INSTANCE = new NullDaysProvider();

    NullDaysProvider() {
        super(0);
    }

    public final HashSet<SceneDay> invoke() {
        return null;
    }
}
