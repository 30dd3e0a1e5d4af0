package us.bridanix.lighting.api.cloud

import com.google.gson.annotations.SerializedName

/**
 * Answer to a group creation: the id of the new group module.
 */
data class GroupResponse(
    @SerializedName("primaryKey")
    val primaryKey: String?
)
