package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default mode supplier that always yields null, so refreshView skips its title and padding
 * switch.
 *
 * This default mode provider always returns null, so the view gets no review mode until a real
 * provider is set.
 *
 * Default review mode supplier; returns null, so no mode exists until one is set.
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
