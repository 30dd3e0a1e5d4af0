// Stand-in for IoTivity (not served): the constants of org.iotivity.base.ModeType that the app names.
package org.iotivity.base;

public enum ModeType {
    CLIENT_SERVER
}
