package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName

/**
 * Body of a module or group update. The tags replace the stored tags with the same keys; a null
 * name keeps the stored name.
 */
data class UpdateModuleRequest(
    @SerializedName("deviceType")
    val deviceType: String?,
    @SerializedName("tags")
    val tags: List<Tag>,
    @SerializedName("name")
    val name: String?
)
