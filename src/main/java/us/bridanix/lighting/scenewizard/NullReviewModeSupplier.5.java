package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default review-mode supplier. Presenters receive null as the mode until it is replaced.
 */
final class NullReviewModeSupplier extends Lambda implements Function0 {
    public static final NullReviewModeSupplier INSTANCE = new NullReviewModeSupplier();

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullReviewModeSupplier() {
        super(0);
    }
}
