/*
 * Casts its single argument to Integer, ignores it and returns Unit; null passes the cast, and the
 * binder installs this INSTANCE as its default duration consumer.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpDurationConsumer extends Lambda implements Function1 {

  public static final NoOpDurationConsumer INSTANCE = new NoOpDurationConsumer();

  NoOpDurationConsumer() {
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
