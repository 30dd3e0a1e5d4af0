/*
 * Counts rapid taps and, once enough arrive less than 250 ms apart, toggles a shared review mode
 * and passes the new mode to a callback. registerTap reads and updates tapCount, lastTapTime and
 * currentMode, and getCurrentMode exposes that mode.
 */
package us.bridanix.lighting.util;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import us.bridanix.lighting.model.ReviewMode;

/**
 * Simple utility to switch the [ReviewMode] after a series of rapid taps.<br>
 *     Takes four taps when [FeatureAvailability] is available, ten otherwise.
 *     No mode becomes Shadow Review, any other mode becomes null.
 */
public final class ReviewTapCounter {
    @org.jetbrains.annotations.Nullable()
    private static us.bridanix.lighting.model.ReviewMode currentMode;
    private static int tapCount;
    @org.jetbrains.annotations.NotNull()
    public static final us.bridanix.lighting.util.ReviewTapCounter INSTANCE = new ReviewTapCounter();
    private static long lastTapTime = System.currentTimeMillis();
    
    private final long elapsedSinceLastTap() {
        return System.currentTimeMillis() - lastTapTime;
    }
    
    private final boolean isRapidTap() {
        return elapsedSinceLastTap() < 250;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final us.bridanix.lighting.model.ReviewMode getCurrentMode() {
        return currentMode;
    }
    
    public final void registerTap(@org.jetbrains.annotations.NotNull()
    kotlin.jvm.functions.Function1<? super us.bridanix.lighting.model.ReviewMode, kotlin.Unit> onValid) {
        // A gap of 250 ms or more restarts the run at one, so with a threshold of ten, a pause
        // after nine taps means starting over.
        if (isRapidTap()) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        if (tapCount >= (FeatureAvailability.instance.isAvailable() ? 4 : 10)) {
            tapCount = 0;
            ReviewMode previous = currentMode;
            ReviewMode mode;
            // No mode becomes SHADOW_REVIEW, while SHADOW_REVIEW, REVIEW and EDIT all become null,
            // so completed runs alternate between the two.
            if (previous == null) {
                mode = ReviewMode.SHADOW_REVIEW;
            } else {
                switch (previous) {
                    case SHADOW_REVIEW:
                    case REVIEW:
                    case EDIT:
                        mode = null;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            currentMode = mode;
            onValid.invoke(mode);
        }
        // Set after the check on every tap, so each gap is measured from the tap just before it.
        lastTapTime = System.currentTimeMillis();
    }
    
    private ReviewTapCounter() {
        super();
    }
}
