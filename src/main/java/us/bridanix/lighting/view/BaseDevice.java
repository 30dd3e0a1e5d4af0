/*
 * Adds a display value and firmware and hardware versions to a selectable device.
 */
package us.bridanix.lighting.view;

public interface BaseDevice extends Device, Selectable {

    public String getDisplayValue();

    public String getFirmwareVersion();

    public String getHardwareVersion();
}
