package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

/**
 * The default gives no type, which getScheduleType reads as NO_SCHEDULE.
 *
 * Default schedule type supplier. With null, refreshUi skips the end schedule block.
 */
final class NullScheduleTypeSupplier extends Lambda<ScheduleType> implements Function0<ScheduleType> {
    public static final NullScheduleTypeSupplier INSTANCE = new NullScheduleTypeSupplier();

    NullScheduleTypeSupplier() {
        super(0);
    }

    @Override
    public final ScheduleType invoke() {
        return null;
    }
}
