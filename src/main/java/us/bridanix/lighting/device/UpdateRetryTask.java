/*
 * Background task that repeats a failed name and icon update through setNameAndIconsAsync. The
 * original callback is not passed on; its presence only selects synchronous mode, in which
 * runSetter makes a new result object.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UpdateRetryTask extends Lambda implements Function0 {
	final UpdateResultHandler handler;

	UpdateRetryTask( UpdateResultHandler handler ) {
		super( 0 );
		this.handler = handler;
	}

	@Override
	public Object invoke() {
		retryUpdate();
		return Unit.INSTANCE;
	}

	public final void retryUpdate() {
		this.handler.device.setNameAndIconsAsync( this.handler.name,
				this.handler.attributes, this.handler.callback != null );
	}
}
