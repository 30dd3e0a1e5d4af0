/*
 * Message supplier that always returns null, which the presenter treats as no message, hiding the
 * icon font.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullMessageSupplier extends Lambda
    implements Function0
{
    NullMessageSupplier()
    {
        super(0);
    }

    public final Void invoke()
    {
        return null;
    }

    public static final NullMessageSupplier INSTANCE = new NullMessageSupplier();
}
