/*
 * Gson-mapped wrapper that nests a coal entry under the key coal.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangePlant(
    @field:SerializedName("coal")
    var coal: StateChangeCoal
)
