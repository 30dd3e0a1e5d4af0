/*
 * Shared icon listener that does nothing except reject a null icon. SceneIconPresenter starts with
 * it, so applyIcon only refreshes the list until setIconListener installs a real listener.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneIcon;

final class NoOpSceneIconListener extends Lambda implements Function1 {
    public static final NoOpSceneIconListener INSTANCE;

    public final void accept(SceneIcon it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        // Casting first means a non-icon argument fails with a ClassCastException.
        accept((SceneIcon) o);
        return Unit.INSTANCE;
    }

    NoOpSceneIconListener() {
        super(1);
    }

    static {
        NoOpSceneIconListener reviewmode = new NoOpSceneIconListener();
        INSTANCE = reviewmode;
    }
}
