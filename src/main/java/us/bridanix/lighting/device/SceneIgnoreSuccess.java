/*
 * Shared no-op success handler that syncModel$default puts in place of onSuccess; it ignores the
 * model, which may be null, and returns Unit.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import us.bridanix.lighting.scene.SceneModel;

final class SceneIgnoreSuccess extends Lambda<Unit> implements Function1<SceneModel, Unit>
{
    public static final SceneIgnoreSuccess INSTANCE = new SceneIgnoreSuccess();

    SceneIgnoreSuccess( )
    {
        super( 1 );
    }

    @Override
    public Unit invoke( SceneModel model1 )
    {
        return Unit.INSTANCE;
    }
}
