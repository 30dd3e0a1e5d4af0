package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default clear action for SceneIconPresenter. Running it has no effect and returns Unit.INSTANCE.
 */
final class NoOpAction extends Lambda implements Function0 {
    public static final NoOpAction INSTANCE;

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
    }

    NoOpAction() {
        super(0);
    }

    static {
        NoOpAction reviewmode = new NoOpAction();
        INSTANCE = reviewmode;
    }
}
