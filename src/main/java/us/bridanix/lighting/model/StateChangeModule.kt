/*
 * Gson-mapped report of one module's state, giving its version, date, sender, and an optional
 * state and level.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangeModule(
    @SerializedName("version")
    var version: String,
    @SerializedName("date")
    var date: String,
    @SerializedName("sender")
    var sender: StateChangeSender,
    @SerializedName("state")
    var state: String?,
    @SerializedName("level")
    var level: Int?
)
