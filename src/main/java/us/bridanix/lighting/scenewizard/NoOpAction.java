package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default clear action for SceneIconPresenter. Running it has no effect and returns Unit.INSTANCE.
 *
 * Default for onConfirmed, which onOptionSelected runs after every option selection.
 *
 * Default change callback. Until it is replaced, notifyChanged only refreshes the presenters.
 *
 * Default onChanged action, typed as raw Function0; does nothing and returns Unit.INSTANCE.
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

    public final void doNothing() {
    }

    NoOpAction() {
        super(0);
    }

    static {
        NoOpAction reviewmode = new NoOpAction();
        INSTANCE = reviewmode;
    }
}
