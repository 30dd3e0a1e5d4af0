/*
 * Setter for a name and icon change. It hands the work to NameUpdateTask on a background thread,
 * but only while the device has a model.
 */
package us.bridanix.lighting.device;

import java.util.Map;

import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.ThreadHelper;

public final class NameUpdateSetter extends Device.Setter {
	final Device device;
	final String name;
	final Map attributes;

	@Override
	public boolean apply( BooleanSyncResult callback ) {
		if ( this.device.isActive() ) {
			ThreadHelper.runOnBackgroundThread( new NameUpdateTask( this,
					callback ) );
		}
		// With a result object it waits using a timeout of 5000 and returns that outcome; without
		// one it returns true at once.
		return callback != null ? callback.awaitSuccessWithTimeout(
				5000 ) : true;
	}

	NameUpdateSetter( Device device, String name, Map attributes ) {
		this.device = device;
		this.name = name;
		this.attributes = attributes;
	}
}
