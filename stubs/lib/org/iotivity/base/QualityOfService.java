// Stand-in for IoTivity (not served): the constants of org.iotivity.base.QualityOfService that the app names.
package org.iotivity.base;

public enum QualityOfService {
    HIGH
}
