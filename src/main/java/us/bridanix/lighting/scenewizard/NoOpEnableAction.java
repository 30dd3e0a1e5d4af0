/*
 * Shared do-nothing action that returns Unit. SceneBindingPresenter holds it as the enable action,
 * and getEnableAction hands it out until setEnableAction stores another.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpEnableAction extends Lambda implements Function0 {
    public static final NoOpEnableAction INSTANCE;

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
    }

    NoOpEnableAction() {
        super(0);
    }

    static {
        NoOpEnableAction instance = new NoOpEnableAction();
        INSTANCE = instance;
    }
}
