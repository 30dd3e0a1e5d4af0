/*
 * Offset supplier returning null, so sunrise and sunset schedules stay incomplete and their title
 * reads None.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullOffsetSupplier extends Lambda
    implements Function0
{
    NullOffsetSupplier()
    {
        super(0);
    }

    public final Void invoke()
    {
        return null;
    }

    public static final NullOffsetSupplier INSTANCE = new NullOffsetSupplier();
}
