/*
 * Zero-argument callback that does nothing and returns Unit; SceneListPresenter uses the shared
 * INSTANCE as its default onReady, so updateView can always invoke one.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoopOnReady extends Lambda implements Function0 {
   public static final NoopOnReady INSTANCE;

   @Override
   public Object invoke() {
      this.onReady();
      return Unit.INSTANCE;
   }

   public final void onReady() {
   }

   static {
      NoopOnReady listener = new NoopOnReady();
      INSTANCE = listener;
   }

   NoopOnReady() {
      super(0);
   }
}
