/*
 * Lists the device kinds a module can report, each bound to the exact JSON string Gson reads and
 * writes.
 */
package us.bridanix.lighting.cloud2;

import com.google.gson.annotations.SerializedName;

public enum DeviceType {
    @SerializedName("audioVideoTerminal")
    AUDIO_VIDEO_TERMINAL,
    @SerializedName("automation")
    AUTOMATION,
    @SerializedName("breaker")
    BREAKER,
    @SerializedName("gateway")
    GATEWAY,
    /**
     * These two are matched in upper case, unlike the camel-case names around them, and Gson's
     * name lookup is case-sensitive.
     */
    @SerializedName("ELC")
    ELC,
    @SerializedName("ELU")
    ELU,
    @SerializedName("hygrometer")
    HYGROMETER,
    @SerializedName("light")
    LIGHT,
    @SerializedName("lock")
    LOCK,
    @SerializedName("meter")
    METER,
    @SerializedName("plug")
    PLUG,
    @SerializedName("scene")
    SCENE,
    @SerializedName("shutter")
    SHUTTER,
    @SerializedName("thermometer")
    THERMOMETER,
    @SerializedName("thermostat")
    THERMOSTAT
}
