package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default binding state: null, which isEndBinding reads as the start time.
 *
 * Default binding state supplier. It always returns null until replaced.
 */
final class NullBindingStateSupplier extends Lambda
    implements Function0
{
    NullBindingStateSupplier()
    {
        super(0);
    }

    public final Void invoke()
    {
        return null;
    }

    public static final NullBindingStateSupplier INSTANCE = new NullBindingStateSupplier();
}
