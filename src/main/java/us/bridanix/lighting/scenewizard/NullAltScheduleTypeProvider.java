/*
 * Zero-argument supplier that always returns null. SceneScheduleBinder uses INSTANCE as its alt
 * schedule type supplier until setAltScheduleTypeSupplier is called.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class NullAltScheduleTypeProvider extends Lambda<ScheduleType> implements Function0<ScheduleType> {
    public static final NullAltScheduleTypeProvider INSTANCE = new NullAltScheduleTypeProvider();

    NullAltScheduleTypeProvider() {
        super(0);
    }

    public final ScheduleType invoke() {
        return null;
    }
}
