/*
 * Zero-argument callback that does nothing and returns Unit; DeviceActionsPresenter installs the
 * shared INSTANCE as its default done listener, so dismiss can always invoke one.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoopDoneListener extends Lambda implements Function0 {
   public static final NoopDoneListener INSTANCE;

   @Override
   public Object invoke() {
      this.onDone();
      return Unit.INSTANCE;
   }

   public final void onDone() {
   }

   static {
      NoopDoneListener listener = new NoopDoneListener();
      INSTANCE = listener;
   }

   NoopDoneListener() {
      super(0);
   }
}
