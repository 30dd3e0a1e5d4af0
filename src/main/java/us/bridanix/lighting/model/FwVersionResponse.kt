/*
 * Gson response giving device firmware, serial, hardware and production details under the device's
 * own JSON keys.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * How ProdDate becomes a Date depends on the date format of the Gson instance that parses it.
 */
data class FwVersionResponse(
        @SerializedName("053FWVer")
        val ver053: String?,

        @SerializedName("InfFWVer")
        val verInfineon: String?,

        @SerializedName("SerialNumber")
        val serialNumber: String?,

        @SerializedName("HdwrId")
        val hdwrId: String?,

        @SerializedName("HdwrVer")
        val hdwrVer: String?,

        @SerializedName("ProdDate")
        val prodDate: Date?,

        @SerializedName("DeviceTag")
        val deviceTag: String?
)
