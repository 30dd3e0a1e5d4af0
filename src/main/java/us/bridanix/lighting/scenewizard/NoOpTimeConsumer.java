/*
 * Reads its one argument as a Number and takes intValue, so a Long 5 arrives as 5 and null throws
 * NullPointerException; the value is then discarded.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpTimeConsumer extends Lambda implements Function1 {
  public static final NoOpTimeConsumer INSTANCE = new NoOpTimeConsumer();

  NoOpTimeConsumer() {
    super(1);
  }

  public final void handle(int time) {

  }

  @Override
  public Object invoke(Object value) {
    this.handle(((Number) value).intValue());
    return Unit.INSTANCE;
  }
}
