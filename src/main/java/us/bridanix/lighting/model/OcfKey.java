/*
 * Pairs each device property with two key strings, one for the v1 naming and one for the v2
 * naming, so code can read or write the same property under either scheme by picking getV1Key or
 * getV2Key.
 */
package us.bridanix.lighting.model;

public enum OcfKey {
    DEVICE_ID("akc_device_id", "x.com.bridanix.akc-device-id"),
    MAC_ADDRESS("wifi_mac_id", "x.com.bridanix.wifi-mac-id"),
    NAME("name", "x.com.bridanix.name"),
    POWER("power", "x.com.bridanix.power"),
    FAULTED("oic.r.switch.fault", "x.com.bridanix.power.faulted"),
    LEVEL("level", "x.com.bridanix.level"),
    REVERSE_PHASE("phaseRev", "x.com.bridanix.phase-rev"),
    TRIM_HIGH("trimHigh", "x.com.bridanix.trim-high"),
    TRIM_LOW("trimLow", "x.com.bridanix.trim-low"),
    HMAC("hmac", "x.com.bridanix.hmac"),
    TIMESTAMP("timestamp", "x.com.bridanix.timestamp"),
    PRIMARY_KEY("primaryKey", "x.com.bridanix.primarykey"),
    SECONDARY_KEY("secondaryKey", "x.com.bridanix.secondarykey"),
    HOSTNAME("hostName", "x.com.bridanix.hostname"),
    /**
     * The key strings are not unique across constants: OCF_COMMISSIONING_MODULE_ID and MODULE_ID
     * share a v1 key, and MODULE_ID and DID_V3 share a v2 key, so looking up a constant by key
     * string cannot tell them apart.
     */
    OCF_COMMISSIONING_MODULE_ID("x.com.bridanix.id", "x.com.bridanix.id"),
    MODULE_ID("x.com.bridanix.id", "x.com.bridanix.cloud-device-id"),
    INTERNAL_ID("internalId", "x.com.bridanix.internalid"),
    FW_VERSION_053("053fwversion", "x.com.bridanix.053fwversion"),
    FW_VERSION_INFINEON("infineonfwversion", "x.com.bridanix.infineonfwversion"),
    SERIAL_NUMBER("serialnumber", "x.com.bridanix.serialnumber"),
    HW_ID("hwid", "x.com.bridanix.hwid"),
    HW_VER("hwver", "x.com.bridanix.hwver"),
    PROD_DATE("proddate", "x.com.bridanix.proddate"),
    /**
     * Both keys are the same string here, so either getter returns the same value.
     */
    DID_V3("x.com.bridanix.cloud-device-id", "x.com.bridanix.cloud-device-id");

    private final String v1Key;
    private final String v2Key;

    private OcfKey(String v1Key, String v2Key) {
        this.v1Key = v1Key;
        this.v2Key = v2Key;
    }

    public final String getV1Key() {
        return this.v1Key;
    }

    public final String getV2Key() {
        return this.v2Key;
    }
}
