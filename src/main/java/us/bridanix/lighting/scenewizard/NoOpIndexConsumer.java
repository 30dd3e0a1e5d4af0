/*
 * Casts its one argument to Integer, discards it and returns Unit; null passes the cast, and it is
 * the binder's default index consumer.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpIndexConsumer extends Lambda implements Function1 {

  public static final NoOpIndexConsumer INSTANCE = new NoOpIndexConsumer();

  NoOpIndexConsumer() {
    super(1);
  }

  public final void handle(Integer value) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((Integer) value);
    return Unit.INSTANCE;
  }
}
