package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneWizardPage;

/**
 * The default page listener ignores the page, but still throws if given null.
 *
 * Default page consumer. Page requests from every section are dropped until a real consumer is
 * set.
 */
final class NoOpPageConsumer extends Lambda<Unit> implements Function1<SceneWizardPage, Unit> {
    public static final NoOpPageConsumer INSTANCE = new NoOpPageConsumer();

    NoOpPageConsumer() {
        super(1);
    }

    @Override
    public Unit invoke(SceneWizardPage sceneWizardPage) {
        accept(sceneWizardPage);
        return Unit.INSTANCE;
    }

    public final void accept(SceneWizardPage it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    public final void handle(SceneWizardPage page) {
    }
}
