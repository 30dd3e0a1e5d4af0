package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Body of a module or group creation in a plant.
 */
data class CommissionRequest(
    @SerializedName("plantId")
    val plantId: String,
    @SerializedName("serialNumber")
    val serialNumber: String,
    @SerializedName("hardwareId")
    val hardwareId: String?,
    @SerializedName("location")
    val location: String,
    @SerializedName("deviceType")
    val deviceType: String,
    @SerializedName("macAddress")
    val macAddress: String,
    @SerializedName("device")
    val device: DeviceType,
    @SerializedName("firmwareVersion")
    val firmwareVersion: String,
    @SerializedName("hardwareVersion")
    val hardwareVersion: String,
    @SerializedName("productionDate")
    val productionDate: Date,
    @SerializedName("ipAddress")
    val ipAddress: String? = null,
    @SerializedName("gatewayInstallation")
    val isGatewayInstallation: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("tags")
    val tags: List<Tag>,
    @SerializedName("metrics")
    val metrics: List<Metric>,
    @SerializedName("id")
    val id: String? = null
)
