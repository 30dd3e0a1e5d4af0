/*
 * Casts its one argument to String, discards it and returns Unit; null passes the cast, and it is
 * the binder's default consumer for names entered in the first section.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpTitleConsumer extends Lambda implements Function1 {

  public static final NoOpTitleConsumer INSTANCE = new NoOpTitleConsumer();

  NoOpTitleConsumer() {
    super(1);
  }

  public final void handle(String title) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((String) value);
    return Unit.INSTANCE;
  }
}
