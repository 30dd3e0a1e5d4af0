/*
 * Minute consumer that discards every value; the presenter holds INSTANCE until a real handler is
 * set, so minute changes go nowhere before then.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreMinuteConsumer extends Lambda
    implements Function1
{
    IgnoreMinuteConsumer()
    {
        super(1);
    }

    public final void accept(Integer i)
    {
    }

    public Object invoke(Object p1)
    {
        accept(((Integer)p1));
        return Unit.INSTANCE;
    }

    public static final IgnoreMinuteConsumer INSTANCE = new IgnoreMinuteConsumer();
}
