/*
 * Zero-argument supplier that always returns null; DeviceActionsPresenter starts with the shared
 * INSTANCE, so the view receives null devices until a provider is set.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullDevicesProvider extends Lambda implements Function0 {
   public static final NullDevicesProvider INSTANCE;

   @Override
   public final Void invoke() {
      return null;
   }

   static {
      NullDevicesProvider provider = new NullDevicesProvider();
      INSTANCE = provider;
   }

   NullDevicesProvider() {
      super(0);
   }
}
