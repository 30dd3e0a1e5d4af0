package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneWizardPage;

/**
 * Default page consumer. Page requests from every section are dropped until a real consumer is
 * set.
 */
final class NoOpPageConsumer extends Lambda implements Function1 {

  public static final NoOpPageConsumer INSTANCE = new NoOpPageConsumer();

  NoOpPageConsumer() {
    super(1);
  }

  public final void handle(SceneWizardPage page) {
  }

  @Override
  public Object invoke(Object value) {
    this.handle((SceneWizardPage) value);
    return Unit.INSTANCE;
  }
}
