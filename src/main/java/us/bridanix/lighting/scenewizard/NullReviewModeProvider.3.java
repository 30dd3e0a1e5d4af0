package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ReviewMode;

/**
 * Default review mode supplier; returns null, so no mode exists until one is set.
 */
final class NullReviewModeProvider extends Lambda implements Function0<ReviewMode> {
    public static final NullReviewModeProvider INSTANCE = new NullReviewModeProvider();

    NullReviewModeProvider() {
        super(0);
    }

    public final ReviewMode invoke() {
        return null;
    }
}
