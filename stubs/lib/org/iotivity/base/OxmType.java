// Stand-in for IoTivity (not served): the constants of org.iotivity.base.OxmType that the app names.
package org.iotivity.base;

public enum OxmType {
    OIC_JUST_WORKS, OIC_RANDOM_DEVICE_PIN, OIC_MANUFACTURER_CERTIFICATE, OIC_DECENTRALIZED_PUBLIC_KEY, OIC_MV_JUST_WORKS, OIC_CON_MFG_CERT
}
