package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ReviewMode;

/**
 * Default mode supplier that always yields null, so refreshView skips its title and padding
 * switch. The view gets no review mode until a real provider is set.
 */
final class NullReviewModeProvider extends Lambda implements Function0<ReviewMode> {
    public static final NullReviewModeProvider INSTANCE;

    @Override
    public final ReviewMode invoke() {
        return null;
    }

    NullReviewModeProvider() {
        super(0);
    }

    static {
        NullReviewModeProvider reviewmode = new NullReviewModeProvider();
        INSTANCE = reviewmode;
    }
}
