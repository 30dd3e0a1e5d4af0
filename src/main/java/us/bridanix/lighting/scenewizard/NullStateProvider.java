/*
 * Zero-argument supplier that always returns null; DeviceActionsPresenter starts with the shared
 * INSTANCE, so the view sees a null state until a provider is set.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullStateProvider extends Lambda implements Function0 {
   public static final NullStateProvider INSTANCE;

   @Override
   public final Void invoke() {
      return null;
   }

   static {
      NullStateProvider provider = new NullStateProvider();
      INSTANCE = provider;
   }

   NullStateProvider() {
      super(0);
   }
}
