/*
 * A shared zero-argument condition that asks ReviewTapCounter for its current mode on every call
 * and then returns true whatever the answer.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.util.ReviewTapCounter;

final class ReviewModeCheck extends Lambda implements Function0 {
    public static final ReviewModeCheck INSTANCE = new ReviewModeCheck();

    // Reads the current mode but accepts every value, including none.
    public final boolean isReviewModeValid() {
        ReviewMode mode = ReviewTapCounter.INSTANCE.getCurrentMode();
        if (mode != null) {
            mode.ordinal();
        }

        return true;
    }

    @Override
    public Object invoke(){
        // The result is boxed to Boolean to satisfy the Object return type of Function0.
        return this.isReviewModeValid();
    }

    ReviewModeCheck() {
        super(0);
    }
}
