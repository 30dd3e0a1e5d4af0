/*
 * Gson response holding a single nullable "dtid" string.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class DeviceTypeIdResponse(
    @SerializedName("dtid")
    val dtid: String?
)
