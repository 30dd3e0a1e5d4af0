/*
 * Gson error response giving a flag, a reason text and a numeric error code, each nullable.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class GenericResponse(
    @SerializedName("error")
    val isError: Boolean?,

    @SerializedName("reason")
    val reason: String?,

    @SerializedName("error_code")
    val errorCode: Int?
)
