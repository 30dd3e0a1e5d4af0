package us.bridanix.lighting.model

import com.google.gson.Gson
import us.bridanix.lighting.device.DbDevice
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.device.DeviceViewModel
import us.bridanix.lighting.device.Dimmer
import us.bridanix.lighting.device.cloud.Group
import us.bridanix.lighting.device.Scene
import us.bridanix.lighting.device.SwitchController
import us.bridanix.lighting.util.Logger

/**
 * Basically, this class contains the data and info of all the items in the items list of the app. Meaning, all the
 * devices of the plant.
 *
 * It contains the data of all the devices as view models and makes it easy for the app to retrieve Devices from them.
 * And, offers an easy way to parse cache data from Json string, and output the class to Json string as well via
 * Gson.
 */
data class ItemsListCache (var databaseData: DeviceViewModel?,
                           var switchData: List<DeviceViewModel>?,
                           var dimmerData: List<DeviceViewModel>?,
                           var groupData: List<DeviceViewModel>?,
                           var sceneData: List<DeviceViewModel>?,
                           var latestSync: Long?)
{
    /**
     * Construct an ItemsListCache object from a list of devices.
     */
    constructor(database: DbDevice?,
                switches: Array<SwitchController>,
                dimmers: Array<Dimmer>,
                groups: Array<Group>,
                scenes: Array<Scene>,
                latestSync: Long?): this(database?.viewModel?.copy(),
                switches.map { it.viewModel.copy() },
                dimmers.map { it.viewModel.copy() },
                groups.map { it.viewModel.copy() },
                scenes.map { it.viewModel.copy() },
                latestSync)

    /**
     * Built anew from databaseData on each read rather than stored, so every read creates a new
     * device object.
     */
    val database get() = Device.COMPANION.create(databaseData, DbDevice::class.java)

    /**
     * Get all the devices as a list plus the database data.
     */
    val devices: List<Device?> get() {
        // The database entry always comes first and may be null. Switches, dimmers, groups and
        // scenes follow, in that order.
        val allDevices = mutableListOf<Device?>(database)
        allDevices.addAll(switches)
        allDevices.addAll(dimmers)
        allDevices.addAll(groups)
        allDevices.addAll(scenes)
        // Returns a read-only snapshot, so callers can't change the assembled list.
        return allDevices.toList()
    }

    /**
     * A null data list yields an empty result, so a cache saved without a category still reads
     * back.
     */
    val dimmers get() = Device.COMPANION.createAll(dimmerData ?: emptyList(), Dimmer::class.java)

    val groups get() = Device.COMPANION.createAll(groupData ?: emptyList(), Group::class.java)

    val scenes get() = Device.COMPANION.createAll(sceneData ?: emptyList(), Scene::class.java)

    val switches get() = Device.COMPANION.createAll(switchData ?: emptyList(), SwitchController::class.java)

    /**
     * Generate a JSON string using Gson.
     *
     * @return a JSON string that reveals the state of the object, or null if error occurs.
     */
    fun getToJson(): String? {
        return try {
            // Only the constructor fields, including latestSync, are written. The device getters
            // have no backing field and are left out.
            Gson().toJson(this)
        } catch (e: java.lang.Exception) {
            // Errors are logged and turned into null, so callers get null instead of an exception.
            Logger.error(TAG, "Failed to generate Json. ${e.message}")
            null
        }
    }

    companion object {

        private val TAG = ItemsListCache::class.java.simpleName

        /**
         * Create a new instance from a JSON string via Gson.
         *
         * @param jsonString the JSON string of a previously created ItemsListCache.
         *
         * @return an instance of ItemsListCache if succeeded, or null if error occurs.
         */
        fun fromJson(jsonString: String?): ItemsListCache? {
            return try {
                // A null or malformed string gives null instead of throwing.
                Gson().fromJson(jsonString, ItemsListCache::class.java)
            } catch (e: Exception) {
                Logger.error(TAG, "Failed to retrieve the items list cache.")
                null
            }
        }
    }
}
