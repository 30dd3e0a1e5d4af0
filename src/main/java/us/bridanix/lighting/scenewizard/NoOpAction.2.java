package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default for onConfirmed, which onOptionSelected runs after every option selection.
 */
final class NoOpAction extends Lambda
    implements Function0
{
    void doNothing()
    {

    }

    NoOpAction()
    {
        super(0);
    }

    public Object invoke()
    {
        doNothing();
        return Unit.INSTANCE;
    }

    public static final NoOpAction INSTANCE = new NoOpAction();
}
