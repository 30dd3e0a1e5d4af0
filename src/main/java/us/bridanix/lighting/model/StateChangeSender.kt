/*
 * Gson model holding one StateChangePlant under the JSON key "plant".
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangeSender(
    @field:SerializedName("plant")
    var plant: StateChangePlant
)
