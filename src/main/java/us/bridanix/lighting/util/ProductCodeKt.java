/*
 * Maps product codes to icon text, a DeviceTag and a DeviceType. The six recognised codes are ID,
 * PS, IS, PD, IR and OS. Each function returns its own fallback for a null or unknown code.
 */
package us.bridanix.lighting.util;

import kotlin.text.StringsKt;
import us.bridanix.ambient.R;
import us.bridanix.lighting.model.DeviceTag;

public final class ProductCodeKt {

    private static final String TAG = ProductCodeKt.class.getSimpleName();

    private ProductCodeKt() {
    }

    /**
     * Compares the raw code, so "LWPID" falls through to the generic light-off icon. The text "i"
     * is returned only when AppResources yields null for the chosen resource.
     */
    public static final String getOffIconText(String productCode) {
        int resId = R.string.amb_icon_light_off;
        if (productCode != null) {
            switch (productCode) {
                case "ID":
                    resId = R.string.amb_icon_ambient_dimmer_off;
                    break;
                case "PS":
                    resId = R.string.amb_icon_outlet_switch_off;
                    break;
                case "IS":
                    resId = R.string.amb_icon_switch_off;
                    break;
                case "PD":
                    resId = R.string.amb_icon_outlet_dimmer_off;
                    break;
                case "IR":
                    resId = R.string.amb_icon_outlet_off;
                    break;
                case "OS":
                    resId = R.string.amb_icon_outdoor_power_strip_off;
                    break;
            }
        }
        String text = AppResources.getString(resId);
        return text == null ? "i" : text;
    }

    /**
     * Mirrors getOffIconText with the on-state resources. The text "l" is returned only when the
     * resource lookup yields null.
     */
    public static final String getOnIconText(String productCode) {
        int resId = R.string.amb_icon_light_on;
        if (productCode != null) {
            switch (productCode) {
                case "ID":
                    resId = R.string.amb_icon_ambient_dimmer_on;
                    break;
                case "PS":
                    resId = R.string.amb_icon_outlet_switch_on;
                    break;
                case "IS":
                    resId = R.string.amb_icon_switch_on;
                    break;
                case "PD":
                    resId = R.string.amb_icon_outlet_dimmer_on;
                    break;
                case "IR":
                    resId = R.string.amb_icon_outlet_on;
                    break;
                case "OS":
                    resId = R.string.amb_icon_outdoor_power_strip_on;
                    break;
            }
        }
        String text = AppResources.getString(resId);
        return text == null ? "l" : text;
    }

    /**
     * Matching uses the code with a leading "LWP" removed, while the icon functions match the raw
     * code. A null or unknown code returns null and is logged.
     */
    public static final DeviceTag getDeviceTag(String productCode) {
        // Example: "LWPPD" is trimmed to "PD" and maps to PLUG_IN_DIMMER. A bare "PD" is left
        // unchanged by removePrefix and maps the same way.
        String trimmedCode = productCode != null ?
                StringsKt.removePrefix(productCode, "LWP") :
                null;
        DeviceTag result = null;
        if (trimmedCode != null) {
            // The switch is on the string's hash, and each case confirms with equals so that a
            // different string with the same hash is not matched. Example: "IR" hashes to 73*31+82
            // = 2345.
            switch (trimmedCode.hashCode()) {
                case 2345: {
                    if (trimmedCode.equals("IR")) {
                        result = DeviceTag.IN_WALL_RECEPTACLE;
                    }
                    break;
                }
                case 2346: {
                    if (trimmedCode.equals("IS")) {
                        result = DeviceTag.IN_WALL_SWITCH;
                    }
                    break;
                }
                case 2532: {
                    if (trimmedCode.equals("OS")) {
                        result = DeviceTag.OUTDOOR_SWITCH;
                    }
                    break;
                }
                case 2548: {
                    if (trimmedCode.equals("PD")) {
                        result = DeviceTag.PLUG_IN_DIMMER;
                    }
                    break;
                }
                case 2563: {
                    if (trimmedCode.equals("PS")) {
                        result = DeviceTag.PLUG_IN_SWITCH;
                    }
                    break;
                }
                case 2331: {
                    if (trimmedCode.equals("ID")) {
                        result = DeviceTag.IN_WALL_DIMMER;
                    }
                    break;
                }
            }
        }
        if (result == null) {
            // Logs the untrimmed code, so the message shows any "LWP" prefix.
            Logger.debug(TAG, "Unknown Product Code: " + productCode);
        }
        return result;
    }

    /**
     * PD and ID map to WIFI_DIMMER; IR, IS, OS and PS map to WIFI_SWITCH; a null or unknown code
     * gives null.
     */
    public static final DeviceType getProductType(String productCode) {
        String trimmedCode = productCode != null ?
                StringsKt.removePrefix(productCode, "LWP") :
                null;
        DeviceType result = null;
        if (trimmedCode != null) {
            switch (trimmedCode.hashCode()) {
                case 2345: {
                    if (trimmedCode.equals("IR")) {
                        result = DeviceType.WIFI_SWITCH;
                    }
                    break;
                }
                case 2346: {
                    if (trimmedCode.equals("IS")) {
                        result = DeviceType.WIFI_SWITCH;
                    }
                    break;
                }
                case 2532: {
                    if (trimmedCode.equals("OS")) {
                        result = DeviceType.WIFI_SWITCH;
                    }
                    break;
                }
                case 2548: {
                    if (trimmedCode.equals("PD")) {
                        result = DeviceType.WIFI_DIMMER;
                    }
                    break;
                }
                case 2563: {
                    if (trimmedCode.equals("PS")) {
                        result = DeviceType.WIFI_SWITCH;
                    }
                    break;
                }
                case 2331: {
                    if (trimmedCode.equals("ID")) {
                        result = DeviceType.WIFI_DIMMER;
                    }
                    break;
                }
            }
        }
        if (result == null) {
            // Unlike getDeviceTag, this log line leaves out the code.
            Logger.debug(TAG, "Unknown Product Code");
        }
        return result;
    }
}
