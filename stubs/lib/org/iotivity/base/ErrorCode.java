// Stand-in for IoTivity (not served): the constants of org.iotivity.base.ErrorCode that the app names.
package org.iotivity.base;

public enum ErrorCode {
    OK, RESOURCE_CREATED, RESOURCE_CHANGED, RESOURCE_DELETED, INVALID_URI, INVALID_PARAM, NO_RESOURCE, COMMUNICATION_ERROR, TIMEOUT, SLOW_RESOURCE, UNAUTHORIZED_REQ, ERROR
}
