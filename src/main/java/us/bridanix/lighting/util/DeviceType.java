/*
 * Maps each supported device kind to a cloud identifier and a short type name, and resolves either
 * string back to its constant through the static Companion lookup.
 */
package us.bridanix.lighting.util;

public enum DeviceType {
    WIFI_SWITCH("dt58a5a3dcf7e4415aa2ef7d4109734b8b", "wifiSwitch", "Switch"),
    WIFI_DIMMER("dtbc0476634df047a589bec788dc0a409b", "wifiDimmer", "Dimmer"),
    WIFI_GROUP("dt8ddeda3eb65b4b6bab79a3acb78474d3", "wifiGroup", "Group"),
    WIFI_SCENE("dt9ec5ec09b9e84ba1b0a65c72650575dc", "wifiScene", "Scene"),
    WIFI_CLOUD_DATABASE("dt8eee793a4ce44640a3c92611fea60026", "wifiDatabase", "Database");

    /**
     * Static holder so callers reach the lookup as DeviceType.Companion.fromIdOrType rather than
     * through a constant.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Checks the constants in declaration order, accepting either the cloud id or the type
         * name, so "wifiDimmer" and the dimmer's cloud id both give WIFI_DIMMER. Matching is exact
         * and case-sensitive. Any other string is logged and returns null, so callers must
         * null-check. A null argument throws NullPointerException, because equals is called on it.
         */
        public final DeviceType fromIdOrType(String idOrType) {
            if (idOrType.equals(WIFI_SWITCH.getCloudId()) ||
                    idOrType.equals(WIFI_SWITCH.getTypeName())) return WIFI_SWITCH;
            if (idOrType.equals(WIFI_DIMMER.getCloudId()) ||
                    idOrType.equals(WIFI_DIMMER.getTypeName())) return WIFI_DIMMER;
            if (idOrType.equals(WIFI_GROUP.getCloudId()) ||
                    idOrType.equals(WIFI_GROUP.getTypeName())) return WIFI_GROUP;
            if (idOrType.equals(WIFI_SCENE.getCloudId()) ||
                    idOrType.equals(WIFI_SCENE.getTypeName())) return WIFI_SCENE;
            if (idOrType.equals(WIFI_CLOUD_DATABASE.getCloudId()) ||
                    idOrType.equals(WIFI_CLOUD_DATABASE.getTypeName())) return WIFI_CLOUD_DATABASE;
            Logger.debug(TAG, "Unknown DeviceType id or type");
            return null;
        }
    }

    private static final String TAG = DeviceType.class.getSimpleName();

    private final String cloudId;
    private final String typeName;

    /**
     * Keeps the first argument as the cloud id and the second as the type name; these two are all
     * that fromIdOrType compares against.
     */
    DeviceType(String s, String n, String t) {
        cloudId = s;
        typeName = n;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getTypeName() {
        return typeName;
    }
}
