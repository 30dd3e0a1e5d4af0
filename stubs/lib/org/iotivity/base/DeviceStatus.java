// Stand-in for IoTivity (not served): the constants of org.iotivity.base.DeviceStatus that OcSecureResource.getDeviceStatus gives.
package org.iotivity.base;

public enum DeviceStatus {
    ON, OFF
}
