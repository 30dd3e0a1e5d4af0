/*
 * Describes six kinds of wall, plug and outdoor devices, each with a two-letter code, a display
 * label and an icon resource. The Lookup helper held in lookup maps to these constants from a
 * DeviceTag value or from a module id string. fromTag switches tag by tag, while fromModuleId
 * pulls the two-letter code out of a module id with a regular expression and matches it to a
 * constant.
 */
package us.bridanix.lighting.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

import us.bridanix.ambient.R;
import us.bridanix.lighting.model.DeviceTag;

public enum DeviceType2 {

    IN_WALL_SWITCH(DeviceType.WIFI_SWITCH, "IS", "In Wall Switch", R.string.amb_icon_switch_off, R.drawable.onboarding_in_wall_switch),//In Wall Switch
    IN_WALL_DIMMER(DeviceType.WIFI_DIMMER, "ID", "In Wall Dimmer", R.string.amb_icon_ambient_dimmer_off, R.drawable.onboarding_in_wall_dimmer), //In Wall Dimmer

    PLUG_IN_SWITCH(DeviceType.WIFI_SWITCH, "PS", "Plug In Switch", R.string.amb_icon_outlet_switch_off, R.drawable.onboarding_plug_in_switch), //Plug In Switch
    PLUG_IN_DIMMER(DeviceType.WIFI_DIMMER, "PD", "Plug In Dimmer", R.string.amb_icon_outlet_dimmer_off, R.drawable.onboarding_plug_in_dimmer), //Plug In Dimmer

    OUTDOOR_SWITCH(DeviceType.WIFI_SWITCH, "OS", "Outdoor Switch", R.string.amb_icon_outdoor_power_strip_off, R.drawable.onboarding_outdoor_switch), //Outdoor Switch
    IN_WALL_RECEPTACLE(DeviceType.WIFI_SWITCH, "IR", "In Wall Receptacle", R.string.amb_icon_outlet_off, R.drawable.onboarding_in_wall_receptacle); //In Wall Receptacle

    private final String code;

    /**
     * Shared helper through which fromTag and fromModuleId are called.
     */
    public static final Lookup lookup = new Lookup(null);


    public final String getCode() {
        return this.code;
    }

    private final String label;

    public final String getLabel() {
        return this.label;
    }

    private final int iconRes;

    public final int getIconRes() {
        return this.iconRes;
    }

    DeviceType2(DeviceType deviceTag, String code, String label, int iconRes, int drawableRes) {
        this.code = code;
        this.label = label;
        this.iconRes = iconRes;
    }

    public static final class Lookup {
        private Lookup() {
        }

        /**
         * Constructor used to build lookup; the marker argument is ignored and the call only
         * forwards to the private constructor.
         */
        public Lookup(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Null maps to null; any DeviceTag constant other than the six listed throws
         * NoWhenBranchMatchedException rather than returning null.
         */
        @Nullable
        public final DeviceType2 fromTag(@Nullable DeviceTag deviceTag) {
            if (deviceTag != null) {
                switch (deviceTag) {
                    case IN_WALL_SWITCH:
                        return IN_WALL_SWITCH;
                    case IN_WALL_DIMMER:
                        return IN_WALL_DIMMER;
                    case PLUG_IN_SWITCH:
                        return PLUG_IN_SWITCH;
                    case PLUG_IN_DIMMER:
                        return PLUG_IN_DIMMER;
                    case OUTDOOR_SWITCH:
                        return OUTDOOR_SWITCH;
                    case IN_WALL_RECEPTACLE:
                        return IN_WALL_RECEPTACLE;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            return null;
        }


        @Nullable
        public final DeviceType2 fromModuleId(@Nullable String MODULE_ID_PATTERN) {
            if (MODULE_ID_PATTERN != null) {
                // The whole id must match: the fixed text around the code, one of I, P or O
                // followed by one of S, D or R as the captured code, then a digit and five letters
                // or digits.
                Matcher matcher = Pattern.compile("LWP([IPO][SDR])_286D97[0-9][0-9a-zA-Z]{5}")
                        .matcher(MODULE_ID_PATTERN);
                if (matcher.matches() && matcher.groupCount() >= 1) {
                    String group = matcher.group(1);
                    if (group != null) {
                        // Dispatches on the code's hash and confirms each case with equals, so a
                        // constant is picked only by its exact two-letter code.
                        switch (group.hashCode()) {
                            case 2331:
                                if (group.equals("ID")) return DeviceType2.IN_WALL_DIMMER;
                                break;
                            case 2346:
                                if (group.equals("IS")) return DeviceType2.IN_WALL_SWITCH;
                                break;
                            case 2345:
                                if (group.equals("IR")) return DeviceType2.IN_WALL_RECEPTACLE;
                                break;
                            case 2532:
                                if (group.equals("OS")) return DeviceType2.OUTDOOR_SWITCH;
                                break;

                            case 2548:
                                if (group.equals("PD")) return DeviceType2.PLUG_IN_DIMMER;
                                break;

                            case 2563:
                                if (group.equals("PS")) return DeviceType2.PLUG_IN_SWITCH;
                                break;

                            case 3355:
                                if (group.equals("id")) return DeviceType2.IN_WALL_DIMMER;
                                break;

                            case 3556:
                                if (group.equals("os")) return DeviceType2.OUTDOOR_SWITCH;
                                break;

                            case 3572:
                                if (group.equals("pd")) return DeviceType2.PLUG_IN_DIMMER;
                                break;

                            case 3587:
                                if (group.equals("ps")) return DeviceType2.PLUG_IN_SWITCH;
                                break;

                            case 3369:
                                if (group.equals("ir")) return DeviceType2.IN_WALL_RECEPTACLE;
                                break;

                            case 3370:
                                if (group.equals("is")) return DeviceType2.IN_WALL_SWITCH;
                                break;

                        }
                    }
                }

                // Reached by an id that doesn't match the pattern, or by a matching code no case
                // names, such as OD or PR.
                return null;
            }
            return null;
        }


    }


}
