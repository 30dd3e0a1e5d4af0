package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName

/**
 * A value a module reports to the cloud, e.g. ("state", "text") or ("level", "number").
 */
data class Metric(
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String
)
