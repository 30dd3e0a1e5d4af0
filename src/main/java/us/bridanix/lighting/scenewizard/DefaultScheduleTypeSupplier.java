/*
 * Supplies ScheduleType.NO_SCHEDULE each time it is invoked; the shared INSTANCE is the
 * presenter's starting schedule type until a real supplier is set.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class DefaultScheduleTypeSupplier extends Lambda<ScheduleType>
    implements Function0<ScheduleType>
{
    DefaultScheduleTypeSupplier()
    {
        super(0);
    }

    public final ScheduleType invoke()
    {
        return ScheduleType.NO_SCHEDULE;
    }

    public static final DefaultScheduleTypeSupplier INSTANCE = new DefaultScheduleTypeSupplier();
}
