/*
 * Reads a device's name, type id and module id, and sets its name.
 */
package us.bridanix.lighting.view;

public interface DeviceInfo {

    public void setName(String name);

    public String getName();

    public String getDeviceTypeId();

    public String getModuleId();

}
