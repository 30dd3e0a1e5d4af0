/*
 * Accepts a schedule type and does nothing with it: invoke calls the empty accept and returns
 * Unit. SceneScheduleBinder uses the single INSTANCE as its default alt schedule type callback.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class NoOpAltScheduleTypeCallback extends Lambda<Unit> implements Function1<ScheduleType, Unit> {
    public static final NoOpAltScheduleTypeCallback INSTANCE = new NoOpAltScheduleTypeCallback();

    NoOpAltScheduleTypeCallback() {
        super(1);
    }

    public final void accept(ScheduleType it) {
    }

    public Unit invoke(ScheduleType it) {
        accept(it);
        return Unit.INSTANCE;
    }
}
