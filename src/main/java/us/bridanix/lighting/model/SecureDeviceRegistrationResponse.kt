/*
 * Gson-mapped reply to secure device registration, with a pin, or an error flag, a reason and a
 * numeric code.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class SecureDeviceRegistrationResponse(
    @SerializedName("pin")
    var pin: String? = null,
    @SerializedName("error")
    var isError: Boolean = false,
    @SerializedName("reason")
    var reason: String? = null,
    @SerializedName("error_code")
    var errorCode: Int = 0
)
