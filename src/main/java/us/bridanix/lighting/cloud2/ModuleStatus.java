package us.bridanix.lighting.cloud2;

import com.google.gson.annotations.SerializedName;

/**
 * Wire values are lower case, so renaming a constant leaves its JSON value unchanged.
 */
public enum ModuleStatus {
    @SerializedName("on")
    ON,
    @SerializedName("off")
    OFF,
    @SerializedName("registered")
    REGISTERED
}
