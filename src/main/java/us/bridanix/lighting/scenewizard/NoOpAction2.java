/*
 * Shared do-nothing action that returns Unit. SceneBindingPresenter uses it as the finish action,
 * so updateView ends with no extra step until setFinishAction supplies one.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction2 extends Lambda implements Function0 {
    public static final NoOpAction2 INSTANCE;

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
    }

    NoOpAction2() {
        super(0);
    }

    static {
        NoOpAction2 reviewmode = new NoOpAction2();
        INSTANCE = reviewmode;
    }
}
