/*
 * Page consumer that ignores the page it is given, so page switches do nothing until the presenter
 * gets a real handler; invoke casts its argument to SceneWizardPage first.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneWizardPage;

final class IgnorePageConsumer extends Lambda
    implements Function1
{
    IgnorePageConsumer()
    {
        super(1);
    }

    public Object invoke(Object p1)
    {
        accept(((SceneWizardPage)p1));
        return Unit.INSTANCE;
    }

    public final void accept(SceneWizardPage it)
    {
    }

    public static final IgnorePageConsumer INSTANCE = new IgnorePageConsumer();
}
