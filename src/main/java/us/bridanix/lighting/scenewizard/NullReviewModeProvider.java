package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default mode supplier that always yields null, so refreshView skips its title and padding
 * switch.
 */
final class NullReviewModeProvider extends Lambda implements Function0 {
    public static final NullReviewModeProvider INSTANCE;

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullReviewModeProvider() {
        super(0);
    }

    static {
        NullReviewModeProvider reviewmode = new NullReviewModeProvider();
        INSTANCE = reviewmode;
    }
}
