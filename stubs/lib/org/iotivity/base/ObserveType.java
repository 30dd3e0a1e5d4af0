// Stand-in for IoTivity (not served): the constants of org.iotivity.base.ObserveType that the app names.
package org.iotivity.base;

public enum ObserveType {
    OBSERVE
}
