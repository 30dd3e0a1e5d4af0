/*
 * Maps a scene item to its support string; Scene.describe passes the shared INSTANCE to
 * joinToString to build one tab-indented line per included item, and a null item fails the Kotlin
 * parameter check.
 */
package us.bridanix.lighting.device;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.SceneDeviceViewModel;

final class SupportStringMapper extends Lambda<String> implements Function1<SceneDeviceViewModel, String>
{
    public static final SupportStringMapper INSTANCE = new SupportStringMapper();

    SupportStringMapper( )
    {
        super( 1 );
    }

    @Override
    public final String invoke( SceneDeviceViewModel sceneItem )
    {
        Intrinsics.checkNotNullParameter( sceneItem, "sceneItem" );
        return sceneItem.getSupportString( );
    }
}
