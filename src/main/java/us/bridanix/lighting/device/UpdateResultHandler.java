/*
 * Receives the user's answer from the retry alert that setNameAndIcons queues. When the answer is
 * true, it starts UpdateRetryTask on a background thread and keeps the device, name, attributes
 * and original callback for that task.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.ThreadHelper;

final class UpdateResultHandler extends Lambda implements Function1 {
	final Device device;
	final String name;
	final Map attributes;
	final BooleanSyncResult callback;

	UpdateResultHandler( Device device, String name,
			Map attributes, BooleanSyncResult callback ) {
		super( 1 );
		this.device = device;
		this.name = name;
		this.attributes = attributes;
		this.callback = callback;
	}

	/**
	 * Retries the update in the background when the user chose to.
	 */
	public final void onResult( boolean didRetry ) {
		if ( didRetry ) {
			ThreadHelper.runOnBackgroundThread( new UpdateRetryTask(
					this ) );
		}
	}

	@Override
	public Object invoke( Object result ) {
		// The alert passes its answer as an Object, which is cast to Boolean and unboxed.
		onResult( (Boolean) result );
		return Unit.INSTANCE;
	}
}
