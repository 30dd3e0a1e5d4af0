/*
 * Function object mapping a SceneDay to its tag; the presenter joins these tags and matches the
 * result against fixed strings to pick named summaries such as Weekend.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDay;

final class DayToTagMapper extends Lambda<String> implements Function1<SceneDay, String> {
    public static final DayToTagMapper INSTANCE = new DayToTagMapper();

    DayToTagMapper() {
        super(1);
    }

    @Override
    public final String invoke(SceneDay it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getTag();
    }
}
