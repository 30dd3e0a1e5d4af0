// Stand-in for IoTivity (not served): the constants of org.iotivity.base.ServiceType that the app names.
package org.iotivity.base;

public enum ServiceType {
    IN_PROC
}
