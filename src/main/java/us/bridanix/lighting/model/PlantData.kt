/*
 * Wraps a cloud Plant so it can serve as a DeviceInfo, passing its id and name through to the
 * plant and reading owner details from it. While being built, it scans the plant's tags to
 * assemble a location and to pick up app-rating values. Those rating values are written back into
 * AppPreferences as a side effect. Construction order matters: the fields are declared before the
 * init block, so their null initializers run first and the init block's assignments are kept.
 */
package us.bridanix.lighting.model

import us.bridanix.lighting.view.DeviceInfo
import us.bridanix.lighting.cloud2.Plant
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.DeviceType

class PlantData(private val plant: Plant): DeviceInfo {

    /**
     * The copy wraps the same Plant instance, so setName on the copy also renames the original's
     * plant.
     */
    fun getCopy(): PlantData {
        return PlantData(plant)
    }

    override fun getDeviceTypeId(): String? {
        return DeviceType.WIFI_CLOUD_DATABASE.cloudId
    }

    override fun getModuleId(): String {
        return plant.plantId
    }

    override fun getName(): String {
        return plant.name
    }

    override fun setName(value: String) {
        plant.name = value
    }

    fun getOwnerEmail(): String {
        return plant.ownerEmail
    }

    fun getOwnerId(): String {
        return plant.ownerId
    }

    var location: UserLocation? = null
    val tags = plant.tags
    var hasUserRatedApp: Boolean? = null
    var rateAppLaterCount: Int? = null

    init {
        var latitude: Double? = null
        var longitude: Double? = null
        var timezoneId: String? = null
        var postalCode: String? = null
        plant.tags?.let {
            for (item in it) {
                val key = item.key
                val value = item.value
                when(key) {
                    "latitude" -> latitude = value.toDouble()
                    "longitude" -> longitude = value.toDouble()
                    "timezoneId" -> {
                        // Turns a colon-separated tag value into a slash-separated zone ID, e.g.
                        // "Europe:Paris" becomes "Europe/Paris".
                        timezoneId = value.replace(':', '/')
                    }
                    "postalCode" -> postalCode = value
                    "hasUserRatedApp" -> {
                        // Matching ignores case, so "TRUE" gives true. Any value other than true
                        // or false falls back to the stored preference, and that value is then
                        // written back unchanged.
                        val b = when(value.lowercase()) {
                            true.toString().lowercase() -> true
                            false.toString().lowercase() -> false
                            else -> AppPreferences.instance.hasUserRatedApp()
                        }
                        hasUserRatedApp = b
                        AppPreferences.instance.setHasUserRatedApp(b)
                    }
                    "rateAppLaterCount" -> {
                        // A non-numeric count keeps the stored count.
                        val count = value.toIntOrNull() ?: AppPreferences.instance.getRateAppLaterCount()
                        rateAppLaterCount = count
                        AppPreferences.instance.setRateAppLaterCount(count)
                    }
                }
            }
        }
        // A location is built only when all four tags are present. If any one is missing, location
        // stays null.
        if (latitude != null && longitude != null && postalCode != null && timezoneId != null) {
            location = UserLocation(postalCode!!, latitude!!, longitude!!, timezoneId!!)
        }
    }
}
