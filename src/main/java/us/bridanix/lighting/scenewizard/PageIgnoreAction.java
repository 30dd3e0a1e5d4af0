/*
 * No-op page listener and the presenter's default pageListener, so openDevicesPage can call it
 * before a real listener is set. It only rejects a null page.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneWizardPage;

final class PageIgnoreAction extends Lambda<Unit> implements Function1<SceneWizardPage, Unit> {
    public static final PageIgnoreAction INSTANCE;

    public final void accept(SceneWizardPage it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Unit invoke(SceneWizardPage o) {
        // Returns Unit to satisfy Function1 whatever the page is.
        accept(o);
        return Unit.INSTANCE;
    }

    static {
        PageIgnoreAction pageIgnoreAction = new PageIgnoreAction();
        INSTANCE = pageIgnoreAction;
    }

    PageIgnoreAction() {
        super(1);
    }
}
