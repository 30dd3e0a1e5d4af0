/*
 * Always returns null as the schedule type. As SceneScheduleBinder's default supplier, this makes
 * notifyChanged pass true as the layout flag.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class NullScheduleTypeProvider extends Lambda<ScheduleType> implements Function0<ScheduleType> {
    public static final NullScheduleTypeProvider INSTANCE = new NullScheduleTypeProvider();

    NullScheduleTypeProvider() {
        super(0);
    }

    public final ScheduleType invoke() {
        return null;
    }
}
