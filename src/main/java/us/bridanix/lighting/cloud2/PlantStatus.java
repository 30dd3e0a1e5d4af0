/*
 * Status of a plant; Gson maps the wire value "active" to ACTIVE.
 */
package us.bridanix.lighting.cloud2;

import com.google.gson.annotations.SerializedName;

public enum PlantStatus {
    @SerializedName("active")
    ACTIVE
}
