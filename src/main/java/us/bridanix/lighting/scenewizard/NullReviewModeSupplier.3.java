package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default review mode: null, so render skips the layout switch entirely.
 */
final class NullReviewModeSupplier extends Lambda
    implements Function0
{
    NullReviewModeSupplier()
    {
        super(0);
    }

    public final Void invoke()
    {
        return null;
    }

    public static final NullReviewModeSupplier INSTANCE = new NullReviewModeSupplier();
}
