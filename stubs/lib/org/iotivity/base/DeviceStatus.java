// Stand-in for IoTivity (not served): the constants of org.iotivity.base.DeviceStatus that the app names.
package org.iotivity.base;

public enum DeviceStatus {
    ON, OFF, INVALID
}
