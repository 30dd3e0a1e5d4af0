// Stand-in for IoTivity (not served): the constants of org.iotivity.base.OcConnectivityType that the app names.
package org.iotivity.base;

public enum OcConnectivityType {
    CT_DEFAULT, CT_ADAPTER_IP, CT_ADAPTER_GATT_BTLE, CT_ADAPTER_RFCOMM_BTEDR, CT_ADAPTER_TCP
}
