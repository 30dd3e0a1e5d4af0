package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.Action;

/**
 * Default action consumer. It ignores input, though the cast throws for anything but an Action or
 * null.
 */
final class NoOpActionConsumer extends Lambda implements Function1 {

  public static final NoOpActionConsumer INSTANCE = new NoOpActionConsumer();

  NoOpActionConsumer() {
    super(1);
  }

  public final void handle(Action action) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((Action) value);
    return Unit.INSTANCE;
  }
}
