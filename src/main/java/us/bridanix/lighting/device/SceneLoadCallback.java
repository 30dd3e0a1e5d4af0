/*
 * Adapts a scene-model save result for syncModel: a non-null model clears the device manager's
 * dirty flag, is copied into the held SceneViewModel, and is then passed to onSuccess, while
 * errors go to onFailure.
 */
package us.bridanix.lighting.device;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.util.DeviceManager;

public final class SceneLoadCallback implements Callback<SceneModel>
{
    final SceneViewModel sceneViewModel;
    final Function1 onSuccess;
    final Function1 onFailure;

    SceneLoadCallback( SceneViewModel sceneModel, Function1 function1, Function1 function2 )
    {
        this.sceneViewModel = sceneModel;
        this.onSuccess = function1;
        this.onFailure = function2;
    }

    @Override
    public void onSuccess( SceneModel model )
    {
        // A null model ends here without calling either function, so the caller hears nothing
        // back.
        if ( model != null )
        {
            DeviceManager.instance.clearDirty();
            this.sceneViewModel.updateModel( model );
            this.onSuccess.invoke( model );
        }
    }

    @Override
    public void onError( Throwable throwable )
    {
        Intrinsics.checkNotNullParameter( throwable, "throwable" );
        this.onFailure.invoke( throwable );
    }
}
