package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * This default mode provider always returns null, so the view gets no review mode until a real
 * provider is set.
 */
final class NullReviewModeProvider extends Lambda implements Function0 {
   public static final NullReviewModeProvider INSTANCE;

   @Override
   public final Void invoke() {
      return null;
   }

   static {
      NullReviewModeProvider provider = new NullReviewModeProvider();
      INSTANCE = provider;
   }

   NullReviewModeProvider() {
      super(0);
   }
}
