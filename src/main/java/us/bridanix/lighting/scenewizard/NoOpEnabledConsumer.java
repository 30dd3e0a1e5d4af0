/*
 * Casts its argument to Boolean and unboxes it for an empty handler, then returns Unit; because of
 * the unboxing, a null argument throws NullPointerException.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpEnabledConsumer extends Lambda implements Function1 {

  public static final NoOpEnabledConsumer INSTANCE = new NoOpEnabledConsumer();

  NoOpEnabledConsumer() {
    super(1);
  }

  public final void handle(boolean enabled) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((Boolean) value);
    return Unit.INSTANCE;
  }
}
