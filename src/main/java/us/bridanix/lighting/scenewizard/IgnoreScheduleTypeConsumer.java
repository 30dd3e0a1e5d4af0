/*
 * Schedule type consumer that ignores what it receives; while the presenter holds INSTANCE,
 * picking a type in the list changes nothing and the list keeps showing the supplied type.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class IgnoreScheduleTypeConsumer extends Lambda
    implements Function1
{
    IgnoreScheduleTypeConsumer()
    {
        super(1);
    }

    public final void accept(ScheduleType s)
    {
    }

    public Object invoke(Object p1)
    {
        accept(((ScheduleType)p1));
        return Unit.INSTANCE;
    }

    public static final IgnoreScheduleTypeConsumer INSTANCE = new IgnoreScheduleTypeConsumer();
}
