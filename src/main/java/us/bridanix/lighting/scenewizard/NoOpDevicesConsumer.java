/*
 * One-argument function that casts its argument to a raw List, ignores it and returns Unit; the
 * element type is not checked, null passes, and a non-List throws ClassCastException.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class NoOpDevicesConsumer extends Lambda implements Function1 {

  public static final NoOpDevicesConsumer INSTANCE = new NoOpDevicesConsumer();

  NoOpDevicesConsumer() {
    super(1);
  }

  public final void handle(List<SceneDeviceViewModel> devices) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((List) value);
    return Unit.INSTANCE;
  }
}
