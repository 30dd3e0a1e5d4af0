/*
 * Background task that runs one name and icon update with the setter's name and attributes and the
 * runSetter result object, not silently, so a failure can queue the retry alert.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.util.BooleanSyncResult;

final class NameUpdateTask extends Lambda implements Function0 {
	final NameUpdateSetter setter;
	final BooleanSyncResult callback;

	NameUpdateTask( NameUpdateSetter setter,
			BooleanSyncResult callback ) {
		super( 0 );
		this.setter = setter;
		this.callback = callback;
	}

	@Override
	public Object invoke() {
		updateNameAndIcons();
		return Unit.INSTANCE;
	}

	public final void updateNameAndIcons() {
		this.setter.device.setNameAndIcons( this.setter.name,
				this.setter.attributes, this.callback, false );
	}
}
