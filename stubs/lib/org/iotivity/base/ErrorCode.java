// Stand-in for IoTivity (not served): the constants of org.iotivity.base.ErrorCode that the app (ERROR) and OcResource (TIMEOUT) name.
package org.iotivity.base;

public enum ErrorCode {
    TIMEOUT, ERROR
}
