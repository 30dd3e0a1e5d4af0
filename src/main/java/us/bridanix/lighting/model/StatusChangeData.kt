package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

/**
 * Data of a websocket "UserAssociation" event: a module was created ("Create") or removed
 * ("Remove").
 */
data class StatusChangeData(
    @SerializedName("action")
    var action: String?,
    @SerializedName("moduleId")
    var moduleId: String?
)
