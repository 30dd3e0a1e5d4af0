/*
 * Exposes an enabled flag that callers can read and set.
 */
package us.bridanix.lighting.view;

public interface Toggleable {
    boolean isEnabled();

    void setEnabled(boolean isEnabled);
}
