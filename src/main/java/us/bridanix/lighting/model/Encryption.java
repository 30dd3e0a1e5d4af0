/*
 * Lists six Wi-Fi security modes; getEncryption returns each one's string, where the WPA2 subtypes
 * use hyphens, e.g. "WPA2-PERSONAL".
 */
package us.bridanix.lighting.model;

public enum Encryption {
    OPEN("OPEN"),
    WEP("WEP"),
    WPA("WPA"),
    WPA2("WPA2"),
    WPA2_PERSONAL("WPA2-PERSONAL"),
    WPA2_ENTERPRISE("WPA2-ENTERPRISE");

    private final String encryption;

    private Encryption(String encryption) {
        this.encryption = encryption;
    }

    public final String getEncryption() {
        return encryption;
    }
}
