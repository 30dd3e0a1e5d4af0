package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.ReviewMode;

/**
 * Default mode source. Its null result leaves the visibility flags set by refresh unchanged and
 * keeps runEditCallback idle.
 *
 * The default gives no review mode, so refreshView leaves the layout alone and toggles are
 * accepted.
 *
 * Default review mode: null, so render skips the layout switch entirely.
 *
 * Default review mode supplier. With null, refreshUi skips every review-mode frame rule.
 *
 * Default review-mode supplier. Presenters receive null as the mode until it is replaced.
 */
final class NullReviewModeSupplier extends Lambda<ReviewMode> implements Function0<ReviewMode> {
    public static final NullReviewModeSupplier INSTANCE = new NullReviewModeSupplier();

    NullReviewModeSupplier() {
        super(0);
    }

    @Override
    public final ReviewMode invoke() {
        return null;
    }
}
