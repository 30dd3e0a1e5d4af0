/*
 * Gson-mapped holder for a single id, bound at field level.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangeCoal(
    @field:SerializedName("id")
    var id: String
)
