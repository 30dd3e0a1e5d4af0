/*
 * Serves as the default devices listener: a one-argument function that checks its list argument is
 * not null, then does nothing and returns Unit.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class NoopDevicesListener extends Lambda implements Function1 {
   public static final NoopDevicesListener INSTANCE;

   public final void accept(List<SceneDeviceViewModel> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
   }

   @Override
   public Object invoke(Object value) {
      // The cast runs first, so an argument that is not a List fails with ClassCastException.
      this.accept((List)value);
      return Unit.INSTANCE;
   }

   static {
      NoopDevicesListener listener = new NoopDevicesListener();
      INSTANCE = listener;
   }

   NoopDevicesListener() {
      super(1);
   }
}
