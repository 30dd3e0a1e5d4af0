/*
 * Minute supplier returning null, so a TIME schedule stays incomplete and isValid is false until
 * replaced.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullMinuteSupplier extends Lambda
    implements Function0
{
    NullMinuteSupplier()
    {
        super(0);
    }

    public final Void invoke()
    {
        return null;
    }

    public static final NullMinuteSupplier INSTANCE = new NullMinuteSupplier();
}
