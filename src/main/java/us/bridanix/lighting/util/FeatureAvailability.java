/*
 * Holds one shared instance whose isAvailable check returns false in every case.
 */
package us.bridanix.lighting.util;

public final class FeatureAvailability {
    public static final FeatureAvailability instance = new FeatureAvailability();
    private FeatureAvailability() {
    }
    public final boolean isAvailable() {
        return false;
    }
}
