package us.bridanix.lighting.view;

import us.bridanix.lighting.model.UserLocation;

/**
 * Extends DeviceInfo with the owner's location, email, app-rating state and location-migration
 * flag.
 */
public interface UserProfile extends DeviceInfo {

    public UserLocation getLocation();

    public String getOwnerEmail();

    public Boolean getHasUserRatedApp();

    public Integer getRateAppLaterCount();

    public boolean isLocationMigrated();

}
