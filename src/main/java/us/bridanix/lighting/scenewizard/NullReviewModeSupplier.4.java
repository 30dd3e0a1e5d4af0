package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default review mode supplier. With null, refreshUi skips every review-mode frame rule.
 */
final class NullReviewModeSupplier extends Lambda implements Function0 {

  public static final NullReviewModeSupplier INSTANCE = new NullReviewModeSupplier();

  NullReviewModeSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
