/*
 * Maps six device kinds to the camel-case strings they are stored under, and back again. getValue
 * gives the string for a constant, and the static getDeviceTag forwards to Companion.getDeviceTag,
 * which turns a string back into a constant.
 */
package us.bridanix.lighting.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum DeviceTag {
    IN_WALL_DIMMER("inWallDimmer"),
    IN_WALL_SWITCH("inWallSwitch"),
    PLUG_IN_DIMMER("plugInDimmer"),
    PLUG_IN_SWITCH("plugInSwitch"),
    OUTDOOR_SWITCH("outdoorSwitch"),
    IN_WALL_RECEPTACLE("inWallReceptacle");

    private final String value;

    private DeviceTag(String value) {
        this.value = value;
    }

    public static final DeviceTag getDeviceTag(String str) {
        return Companion.getDeviceTag(str);
    }

    public final String getValue() {
        return value;
    }

    public static final class Companion {
        /**
         * Compares the input with each constant's value in declaration order, using exact,
         * case-sensitive equality: "plugInSwitch" gives PLUG_IN_SWITCH, while "PlugInSwitch", null
         * or any unlisted string falls through every branch and returns null, so callers must
         * handle a null result.
         */
        public final DeviceTag getDeviceTag(String str) {
            DeviceTag deviceTag;
            if (Intrinsics.areEqual(str, IN_WALL_DIMMER.getValue())) {
                deviceTag = IN_WALL_DIMMER;
            } else if (Intrinsics.areEqual(str, IN_WALL_SWITCH.getValue())) {
                deviceTag = IN_WALL_SWITCH;
            } else if (Intrinsics.areEqual(str, PLUG_IN_DIMMER.getValue())) {
                deviceTag = PLUG_IN_DIMMER;
            } else if (Intrinsics.areEqual(str, PLUG_IN_SWITCH.getValue())) {
                deviceTag = PLUG_IN_SWITCH;
            } else if (Intrinsics.areEqual(str, OUTDOOR_SWITCH.getValue())) {
                deviceTag = OUTDOOR_SWITCH;
            } else {
                deviceTag = Intrinsics.areEqual(str, IN_WALL_RECEPTACLE.getValue()) ? IN_WALL_RECEPTACLE : null;
            }
            return deviceTag;
        }

        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion();
}
