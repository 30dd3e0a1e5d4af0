package us.bridanix.lighting.util

import android.os.Bundle
import us.bridanix.lighting.presenter.ItemsList
import us.bridanix.lighting.device.BaseDevice
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.device.cloud.Group as GroupDevice
import us.bridanix.lighting.device.Scene
import us.bridanix.lighting.view.UserProfile
import java.util.Locale

/**
 * Facade over the single shared [ItemsList] of devices, groups and scenes.
 */
object DeviceManager {

    /**
     * The object itself, for callers that name it `DeviceManager.instance`.
     */
    @JvmField
    val instance = this

    /**
     * The single list shared by every caller. restoreCache returns a new list and does not replace
     * this one.
     */
    private val itemsList = ItemsList()

    val repository: ItemsList
        get() = itemsList

    // ── Read accessors ──

    /**
     * Returns the cached user profile (user configs).
     */
    @JvmStatic
    fun getUserConfig(): UserProfile? = repository.gateway

    /**
     * Returns all known devices.
     */
    fun getDevices(): Array<Device> = repository.sortedItems

    fun getDeviceTypes(): Array<BaseDevice> = repository.deviceItems

    fun getDeviceGroups(): Array<GroupDevice> = repository.groupItems

    fun getScenes(): Array<Scene> = repository.sceneItems

    fun getLastSync(): Long? = repository.latestSync

    /**
     * Null when no user profile is cached.
     */
    fun getRateAppLaterCount(): Int? = getUserConfig()?.rateAppLaterCount

    fun hasUserRatedApp(): Boolean? = getUserConfig()?.hasUserRatedApp

    // ── Simple flag queries ──

    fun hasPendingChanges(): Boolean = repository.allScenesHealthy

    fun isConnected(): Boolean = repository.allGroupsHealthy

    fun isSyncing(): Boolean = repository.allDevicesHealthy

    fun isDirty(): Boolean = repository.allItemsHealthy

    // ── Write operations ──

    fun addDevice(device: Device?) { repository.insert(device) }

    fun deleteDevice(device: Device?) { repository.remove(device) }

    fun removeModule(moduleId: String) { repository.removeById(moduleId) }

    fun clearItems() { repository.clear() }

    /**
     * Parses an ItemsList from the list cached in the given Bundle.
     */
    fun restoreCache(bundle: Bundle?): ItemsList? {
        // The key must match the one written in saveCache.
        val serialized = bundle?.getString("cachedItemsList")
        return ItemsList.parse(serialized)
    }

    /**
     * Saves the current cached list into the given Bundle.
     */
    fun saveCache(bundle: Bundle?): Bundle? {
        // The list is serialized even when the bundle is null. The same bundle, or null, is
        // returned.
        val serialized = ItemsList.serialize(repository)
        bundle?.putString("cachedItemsList", serialized)
        return bundle
    }

    fun setHasUserRatedApp(hasUserRatedApp: Boolean?) {
        // The value is only unboxed; nothing is stored.
        hasUserRatedApp?.let { }
    }

    fun setRateAppLaterCount(rateAppLaterCount: Int?) {
        // The value is only unboxed; nothing is stored.
        rateAppLaterCount?.let { }
    }

    fun resetState() { repository.startLocalUpdate() }

    fun clearDirty() { repository.broadcastUpdates() }

    /**
     * Adds or updates a device.
     */
    fun updateDevice(device: Device, broadcast: Boolean = true) {
        // Listeners are notified by default; pass false to change the list without broadcasting.
        repository.addDevice(device, broadcast)
    }

    fun markDeviceChanged(device: Device?) { repository.updateItem(device) }

    fun updateWithLocal(): Boolean = repository.updateWithLocal()

    fun markDeviceRemoved(device: Device?) { repository.removeItem(device) }

    val isUpdatingClouds: Boolean
        get() = repository.isUpdatingClouds

    // ── Lookup ──

    fun getDeviceType(ssid: String?): BaseDevice? {
        // A null ssid returns null before any device is scanned.
        if (ssid == null) return null
        for (device in getDeviceTypes()) {
            val deviceId = SsidParser.INSTANCE.extractDeviceId(ssid)
            // Only the ssid side is lower-cased, so a match needs plainAddress stored in lower
            // case. If extractDeviceId gives null, no device matches.
            if (deviceId != null && device.controller?.plainAddress == deviceId.lowercase(Locale.getDefault())) return device
        }
        return null
    }

    fun findDeviceByName(name: String?): Device? = repository.findByKey(name)

    fun findDeviceById(moduleId: String): Device? = repository.findByKey(moduleId)

    fun getModuleTimestamp(moduleId: String): Long = repository.markPending(moduleId)

    // ── Configuration map / booleans ──

    fun getDeviceConfig(device: Device?, config: String?, defaultVal: String? = null): ItemsList.ValidationResult =
        repository.validateName(device, config, defaultVal)

    /**
     * The default is passed straight through to the list.
     */
    fun getBooleanFlag(name: String, default: Boolean): Boolean =
        repository.hasItem(name, default)

    // ── Empty state check ──

    fun hasNoDevices(): Boolean = repository.toList().isEmpty()
}
