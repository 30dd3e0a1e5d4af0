package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.List;

final class BatchCompletion extends Lambda<Unit> implements Function0<Unit>
{
    final Ref.IntRef counter;
    final List sceneItems;
    final Function0 onComplete;

    BatchCompletion( Ref.IntRef intRef, List list, Function0 function0 ) {
        super( 0 );
        this.counter = intRef;
        this.sceneItems = list;
        this.onComplete = function0;
    }

    // The handler called on completion of each task in the batch. Batch completion is
    // determined by tracking an increasing counter whose value is compared to the batch size.
    @Override
    public Unit invoke()
    {
        onTaskDone();
        return Unit.INSTANCE;
    }

    public final void onTaskDone() {
        Ref.IntRef intRef = this.counter;
        // With three items the third call fires the completion, and every later call fires it
        // again.
        int i = ++( intRef.element );

        List list = this.sceneItems;
        // A null list counts as size zero, so the very first call fires the completion.
        int size = ( list != null ) ? list.size() : 0;

        if ( i >= size )
            this.onComplete.invoke();
    }
}
