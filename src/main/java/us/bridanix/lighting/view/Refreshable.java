package us.bridanix.lighting.view;

/**
 * Single callback that asks an object to refresh itself.
 */
public interface Refreshable {
    public void refresh();
}
