// Stand-in for IoTivity (not served): the constants of org.iotivity.base.OxmType that the app names.
package org.iotivity.base;

public enum OxmType {
    OIC_JUST_WORKS
}
