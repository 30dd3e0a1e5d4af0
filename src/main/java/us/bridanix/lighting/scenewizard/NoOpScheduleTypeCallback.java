/*
 * Ignores the schedule type passed to it: invoke calls the empty accept and returns Unit.
 * SceneScheduleBinder installs INSTANCE as its schedule type callback, so a change reported before
 * a real callback is set only triggers notifyChanged.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class NoOpScheduleTypeCallback extends Lambda<Unit> implements Function1<ScheduleType, Unit> {
    public static final NoOpScheduleTypeCallback INSTANCE = new NoOpScheduleTypeCallback();

    NoOpScheduleTypeCallback() {
        super(1);
    }

    public final void accept(ScheduleType it) {
    }

    public Unit invoke(ScheduleType it) {
        accept(it);
        return Unit.INSTANCE;
    }
}
