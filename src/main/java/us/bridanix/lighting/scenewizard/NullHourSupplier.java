package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default hour: null, which leaves a TIME schedule incomplete and invalid.
 *
 * Default hour supplier. It always returns null until replaced.
 */
final class NullHourSupplier extends Lambda
    implements Function0
{
    NullHourSupplier()
    {
        super(0);
    }

    public final Void invoke()
    {
        return null;
    }

    public static final NullHourSupplier INSTANCE = new NullHourSupplier();
}
