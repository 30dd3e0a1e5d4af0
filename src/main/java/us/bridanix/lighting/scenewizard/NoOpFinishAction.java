/*
 * Zero-argument function whose invoke runs the empty invokeVoid and returns Unit; it is the
 * binder's default finish action, shared through INSTANCE.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpFinishAction extends Lambda implements Function0 {

  public static final NoOpFinishAction INSTANCE = new NoOpFinishAction();

  NoOpFinishAction() {
    super(0);
  }

  @Override
  public Object invoke() {
    this.invokeVoid();
    return Unit.INSTANCE;
  }

  public final void invokeVoid() {
  }
}
