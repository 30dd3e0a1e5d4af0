/*
 * One-argument function that casts its argument to a raw HashSet, ignores it and returns Unit;
 * null passes, a non-HashSet throws ClassCastException, and the set's contents are never checked.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDay;

final class NoOpDaysConsumer extends Lambda implements Function1 {

  public static final NoOpDaysConsumer INSTANCE = new NoOpDaysConsumer();

  NoOpDaysConsumer() {
    super(1);
  }

  public final void handle(HashSet<SceneDay> days) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((HashSet) value);
    return Unit.INSTANCE;
  }
}
