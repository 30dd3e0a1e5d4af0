// Stand-in for IoTivity (not served): the constants of org.iotivity.base.OcConnectivityType that the app names.
package org.iotivity.base;

public enum OcConnectivityType {
    CT_ADAPTER_IP
}
