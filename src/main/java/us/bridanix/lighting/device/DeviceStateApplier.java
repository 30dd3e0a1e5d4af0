/*
 * Applies one scene item to one device as a no-argument function that Scene.execute posts to the
 * UI thread. It then calls the completion it was given so the batch can count it. The Scene
 * constructor argument is not stored.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.view.Controllable;
import us.bridanix.lighting.view.SwitchDevice;

final class DeviceStateApplier extends Lambda<Unit> implements Function0<Unit>
{
    final Device device;
    final SceneDeviceViewModel sceneItem;
    final Function0 completion;

    DeviceStateApplier( Device device, SceneDeviceViewModel sceneDeviceModel, Scene scene, Function0 function0 ) {
        super( 0 );
        this.device = device;
        this.sceneItem = sceneDeviceModel;
        this.completion = function0;
    }

    @Override
    public Unit invoke()
    {
        applyState( );
        return Unit.INSTANCE;
    }

    // Applies the scene item's state to the device, then reports completion
    public final void applyState() {
        // Controllable is tested first, so a device that is both kinds takes this branch; a null
        // level sets power only.
        if ( this.device instanceof Controllable )
        {
            if ( this.sceneItem.getLevel( ) != null )
                ( (Controllable) this.device).setPowerAndLevelAsync( this.sceneItem.getState( ), this.sceneItem.getLevel( ) );
            else
                ( (Controllable) this.device).setEnabled( this.sceneItem.getState( ) );
        }
        else if ( this.device instanceof SwitchDevice)
            ( (SwitchDevice) this.device).setEnabled( this.sceneItem.getState( ) );
        // Called even for devices of neither kind, so every applier advances the batch count.
        this.completion.invoke();
    }
}
