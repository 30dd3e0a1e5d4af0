package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName

/**
 * A key/value tag of a module or plant, e.g. deviceIconOn, moduleList or latitude.
 */
data class Tag(
    @SerializedName("key")
    val key: String,
    @SerializedName("value")
    val value: String
)
