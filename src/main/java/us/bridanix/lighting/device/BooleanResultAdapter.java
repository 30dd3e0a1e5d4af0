/*
 * Bridges a Boolean callback to a Kotlin function and a second Callback: each success goes to the
 * function, and each error goes to the callback unchanged.
 */
package us.bridanix.lighting.device;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import us.bridanix.lighting.callback.Callback;

public final class BooleanResultAdapter implements Callback<Boolean>
{
    final Function1 onResult;
    final Callback callback;

    BooleanResultAdapter( Function1 function1, Callback callback )
    {
        this.onResult = function1;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean b) {
        // A null result is passed on as false.
        this.onResult.invoke(b != null ? b.booleanValue() : false);
    }

    @Override
    public void onError( Throwable throwable )
    {
        Intrinsics.checkNotNullParameter( throwable, "throwable" );
        this.callback.onError( throwable );
    }
}
