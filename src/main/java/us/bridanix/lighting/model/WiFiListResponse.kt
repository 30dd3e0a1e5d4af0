package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the device's GET wifi/accesspoints reply: the access points the device can see.
 */
data class WiFiListResponse(
        @SerializedName("accesspoints")
        val wiFiArrayList: List<AccessPointInfo>?
)
