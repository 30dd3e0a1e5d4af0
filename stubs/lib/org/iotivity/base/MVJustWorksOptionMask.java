// Stand-in for IoTivity (not served): the constants of org.iotivity.base.MVJustWorksOptionMask that the app names.
package org.iotivity.base;

public enum MVJustWorksOptionMask {
    DISPLAY_MUTUAL_VERIF_NUM, CONFIRM_MUTUAL_VERIF_NUM
}
