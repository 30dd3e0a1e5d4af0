/*
 * Default mode supplier for DeviceSelectionPresenter; its null result makes updateView set only
 * the select-all title and selection change, skipping the mode-dependent title and padding.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.ReviewMode;

final class DefaultReviewModeSupplier extends Lambda<ReviewMode> implements Function0<ReviewMode> {
    public static final DefaultReviewModeSupplier INSTANCE = new DefaultReviewModeSupplier();

    DefaultReviewModeSupplier() {
        super(0);
    }

    @Override
    public final ReviewMode invoke() {
        return null;
    }
}
