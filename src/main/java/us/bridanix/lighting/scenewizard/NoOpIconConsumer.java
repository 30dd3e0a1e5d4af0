/*
 * Casts its one argument to SceneIcon, discards it and returns Unit; null passes the cast and
 * other types throw ClassCastException; it is the binder's default icon consumer.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneIcon;

final class NoOpIconConsumer extends Lambda implements Function1 {

  public static final NoOpIconConsumer INSTANCE = new NoOpIconConsumer();

  NoOpIconConsumer() {
    super(1);
  }

  public final void handle(SceneIcon icon) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((SceneIcon) value);
    return Unit.INSTANCE;
  }
}
