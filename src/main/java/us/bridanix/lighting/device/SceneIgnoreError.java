/*
 * Shared no-op failure handler that syncModel$default puts in place of onFailure; it rejects a
 * null Throwable through the Kotlin parameter check and otherwise just returns Unit.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class SceneIgnoreError extends Lambda<Unit> implements Function1<Throwable, Unit>
{
    public static final SceneIgnoreError INSTANCE = new SceneIgnoreError();

    SceneIgnoreError( )
    {
        super( 1 );
    }

    @Override
    public Unit invoke( Throwable it )
    {
        Intrinsics.checkNotNullParameter( it, "it" );
        return Unit.INSTANCE;
    }
}
