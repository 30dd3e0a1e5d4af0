package us.bridanix.lighting.data.cloud;

import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.model.UserLocation;

/**
 * The user's plant and module catalog in the cloud.
 */
public interface ServiceCatalog {
    /**
     * Stores the location on the user's plant; the callback gets true once it is stored.
     */
    void updateLocation(UserLocation location, Callback<Boolean> callback);
}
