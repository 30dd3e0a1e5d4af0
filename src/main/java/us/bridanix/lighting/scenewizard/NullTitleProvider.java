/*
 * Zero-argument supplier that always returns null; DeviceActionsPresenter starts with the shared
 * INSTANCE, so the view gets a null label until a provider is set.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullTitleProvider extends Lambda implements Function0 {
   public static final NullTitleProvider INSTANCE;

   @Override
   public final Void invoke() {
      return null;
   }

   static {
      NullTitleProvider provider = new NullTitleProvider();
      INSTANCE = provider;
   }

   NullTitleProvider() {
      super(0);
   }
}
