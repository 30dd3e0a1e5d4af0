package us.bridanix.lighting.view;

/**
 * A device whose reported state was fed into its endpoint and whose listeners are told about it.
 */
public interface ControlledDevice {
    void notifyListeners();
}
