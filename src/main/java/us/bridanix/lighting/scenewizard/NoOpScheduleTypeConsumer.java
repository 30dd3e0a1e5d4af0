/*
 * Casts its one argument to ScheduleType, discards it and returns Unit; the binder installs it as
 * the default consumer for schedule type changes from the start-time presenter.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ScheduleType;

final class NoOpScheduleTypeConsumer extends Lambda implements Function1 {

  public static final NoOpScheduleTypeConsumer INSTANCE = new NoOpScheduleTypeConsumer();

  NoOpScheduleTypeConsumer() {
    super(1);
  }

  public final void handle(ScheduleType type) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((ScheduleType) value);
    return Unit.INSTANCE;
  }
}
