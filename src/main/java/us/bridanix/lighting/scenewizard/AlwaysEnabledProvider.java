/*
 * Supplies the constant true as a zero-argument function. DeviceActionsPresenter uses the shared
 * INSTANCE as its default enabled provider, so enablement then depends only on the view.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AlwaysEnabledProvider extends Lambda implements Function0 {
   public static final AlwaysEnabledProvider INSTANCE;

   public final boolean isEnabled() {
      return true;
   }

   @Override
   public Object invoke() {
      return this.isEnabled();
   }

   static {
      AlwaysEnabledProvider provider = new AlwaysEnabledProvider();
      INSTANCE = provider;
   }

   AlwaysEnabledProvider() {
      super(0);
   }
}
