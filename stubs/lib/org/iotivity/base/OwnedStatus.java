// Stand-in for IoTivity (not served): the constants of org.iotivity.base.OwnedStatus that the app names.
package org.iotivity.base;

public enum OwnedStatus {
    UNOWNED, OWNED
}
