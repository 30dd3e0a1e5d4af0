/*
 * Gson-mapped description of one scanned Wi-Fi network: name, hardware identifier, security label,
 * signal value and an optional encryption string.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class AccessPointInfo(
        @SerializedName("ssid")
        val ssid: String,

        @SerializedName("bssid")
        val bssid: String,

        @SerializedName("security")
        val security: String,

        @SerializedName("signal")
        val signal: Int,

        @SerializedName("encryption")
        val encryptionStandard: String?
)
