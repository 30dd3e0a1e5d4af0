/*
 * Carries out one scene-create request as a Device setter: apply posts the work to the UI thread,
 * hands the scene model to the scene manager, and returns the result from f, or true when there is
 * no result holder. On success the locally registered placeholder is replaced by a Scene built
 * from the returned model, and both f and the callback get true. On failure a retry dialog is
 * queued and shown, the failure is timed with network status, and f and the callback are told at
 * once. Choosing retry runs createScene again with the same placeholder and callback, while cancel
 * removes the placeholder.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

import java.util.Map;

import us.bridanix.ambient.R;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.model.UserLocation;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.SceneManager;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.util.BooleanSyncResult;

public final class SceneCreateTask extends Device.Setter
{
    final SceneManager sceneHelper;
    final SceneViewModel sceneViewModel;
    final DeviceManager itemsHelper;
    /**
     * Placeholder scene already registered locally; it is replaced on success and removed on
     * cancel.
     */
    final Scene scene;
    final StopWatch stopwatch;
    /**
     * Untyped Callback that is given Boolean.TRUE on success and the Throwable on error.
     */
    final Callback callback;
    final SyncAlert.Companion syncAlert;
    final UserLocation location;

    SceneCreateTask( SceneManager sceneManager, SceneViewModel sceneViewModel, DeviceManager deviceManager, Scene scene, StopWatch stopWatch, Callback callback, SyncAlert.Companion companion, UserLocation userLocation )
    {
        this.sceneHelper = sceneManager;
        this.sceneViewModel = sceneViewModel;
        this.itemsHelper = deviceManager;
        this.scene = scene;
        this.stopwatch = stopWatch;
        this.callback = callback;
        this.syncAlert = companion;
        this.location = userLocation;
    }

    @Override
    public boolean apply( BooleanSyncResult f )
    {
        ThreadHelper.runOnUiThread( () -> {
                        sceneHelper.createScene( sceneViewModel.getSceneModel(), new Callback<SceneModel>()
                        {
                            @Override
                            public void onSuccess( SceneModel model )                        {
                                // Success is reported as true even when the returned model is
                                // null, in which case the placeholder stays registered.
                                Boolean success = Boolean.TRUE;
                                Logger.debug( Scene.companion.getLogTag(), "Scene created successfully" );

                                if ( model != null )                            {
                                    Scene newDeviceObject = new Scene( new DeviceViewModel( new SceneViewModel( model ) ),
                                            null, null, null, null, null, null, null, null, 510, null );
                                    // The placeholder is removed before the new scene is
                                    // registered, so the returned copy takes its place.
                                    itemsHelper.deleteDevice( scene );
                                    itemsHelper.updateDevice( newDeviceObject, true );
                                }

                                // Record success
                                stopwatch.finish( "Success" );

                                // Notify caller of success
                                if ( f != null ) f.sendBooleanResult( success );
                                if ( callback != null ) callback.onSuccess( success );
                            }

                            @Override
                            public void onError( Throwable throwable ) {
                                Logger.error( Scene.companion.getLogTag(), "Scene creation failed" );
                                // The message names the scene; a null string from the resources is
                                // shown as an empty message.
                                String message = AppResources.getString( R.string.create_item_failure_message, sceneViewModel.getName() );
                                // The dialog offers Retry and Cancel, and the function below runs
                                // with the user's answer.
                                syncAlert.enqueueWithYesCheck( new SyncAlert( R.string.uh_oh, message == null ? "" : message,
                                        R.string.retry, R.string.amb_cancel ), new Function1<Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean ok) {
                                        if ( ok )
                                        {
                                            ThreadHelper.runOnUiThread( () -> {
                                                // Mask 112 keeps the callback and the placeholder
                                                // and takes the shared managers, so a retry goes
                                                // through the same creation path with the same scene
                                                // object.
                                                Scene.SceneCompanion.createScene$default( Scene.companion, location, sceneViewModel, callback, scene, null, null, null, 112, null );
                                                return Unit.INSTANCE;
                                            } );
                                        } else {
                                            // Notify caller of failure
                                            if ( f != null ) f.sendBooleanResult( false );
                                            // On cancel the placeholder is dropped from the local
                                            // list.
                                            itemsHelper.deleteDevice( scene );
                                        }
                                        return Unit.INSTANCE;
                                    }
                                } );
                                syncAlert.showFromApplication();

                                // Record failure
                                ThreadHelper.runOnUiThread( () -> {
                                    Map map = MapsKt.mapOf( TuplesKt.to( "User's Network", NetworkHelper.describeStatus() ) );
                                    stopwatch.finish( "Failure", Metric.NetworkFailure, map );
                                    return Unit.INSTANCE;
                                });
                                // f and callback learn of the failure here without waiting for the
                                // dialog, so after a retry the same callback can later receive
                                // onSuccess as well.
                                if ( f != null ) f.sendBooleanResult( false );
                                if ( callback != null ) callback.onError( throwable );
                            }
                        });
                        return Unit.INSTANCE;
                    }
        );
        // With a holder the setter returns its result; without one it returns true at once while
        // the request is still pending.
        return ( f != null ? f.getResult() : true );
    }
}
