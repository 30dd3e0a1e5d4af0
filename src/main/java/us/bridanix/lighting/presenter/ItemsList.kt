/*
 * Keeps the app's in-memory set of devices, groups and scenes in a concurrent map keyed by module
 * id, and offers typed, name-sorted views of it along with name validation. updateClouds pulls a
 * fresh list from the cloud, merges it in with mergeCloudItems, then drops inactive entries. Local
 * discovery runs afterwards: updateLocals tries OCF first and falls back to mDNS, then applies the
 * found resources to entries that already exist. updateWithLocal runs both steps in that order,
 * with the local step on a background thread. Changes are announced through local broadcast
 * intents, and the companion object converts the list to and from an ItemsListCache JSON form.
 */
package us.bridanix.lighting.presenter

import android.content.Intent
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import us.bridanix.lighting.cloud2.CloudHelper
import us.bridanix.lighting.data.cloud.CloudSceneApi
import us.bridanix.lighting.cloud2.ServiceCatalogImpl
import us.bridanix.lighting.device.BaseDevice
import us.bridanix.lighting.device.DbDevice
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.device.Dimmer
import us.bridanix.lighting.device.cloud.Group as GroupDevice
import us.bridanix.lighting.device.LocalResourceItem
import us.bridanix.lighting.device.Scene
import us.bridanix.lighting.device.SwitchController
import us.bridanix.lighting.model.ItemsListCache
import us.bridanix.lighting.network.discovery.MdnsAddressResolver
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.LocalBroadcastHelper
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.OCFHelper
import us.bridanix.lighting.util.ParseCacheHelper
import us.bridanix.lighting.util.PlantHolder
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.util.mask
import us.bridanix.lighting.view.Selectable

/**
 * Iterating yields a snapshot of the stored items. The constructor defaults are the shared
 * instances, and they are handed on unchanged to cloudHelper.refreshCloud.
 */
class ItemsList(
    private val cloudHelper: CloudHelper = CloudHelper.instance,
    private val webSocketHelper: PlantHolder = PlantHolder.INSTANCE,
    private val cacheHelper: AppPreferences = AppPreferences.instance,
    private val parseCacheHelper: ParseCacheHelper = ParseCacheHelper.INSTANCE,
    private val itemsHelper: DeviceManager = DeviceManager.instance,
    private val serviceCatalogImpl: ServiceCatalogImpl = ServiceCatalogImpl.instance,
    private val scenesImpl: CloudSceneApi = CloudSceneApi.instance,
) : Iterable<Device> {

    /**
     * Module id to item. Every lookup, insert and removal goes through this map, and it is
     * concurrent because discovery callbacks write to it from other threads.
     */
    private val moduleMap: ConcurrentHashMap<String, Device> = ConcurrentHashMap()
    private val comparator: Comparator<Device?> = NameComparator()
    /**
     * Null means the list has never been synced or loaded; serialize returns null in that state.
     */
    private var lastUpdated: Long? = null
    private var updatingClouds = false
    private var discovering = false
    /**
     * Sync object of the updateClouds call in progress. Concurrent callers block on it instead of
     * starting a second refresh.
     */
    private var discoverySync: BooleanSyncResult? = null
    private var localRunning = false
    /**
     * Ids queued by markPending. mergeCloudItems strips them from the next cloud result, and
     * updateClouds clears them when it starts.
     */
    private var pendingIds: MutableList<String> = ArrayList()

    /**
     * Each read copies the values into a new HashSet, so callers can iterate while the map changes
     * and never see a ConcurrentModificationException.
     */
    private val itemSet: Set<Device>
        get() = HashSet(moduleMap.values)

    /**
     * Devices come first, then groups, each sorted by name. Scenes and other types are left out,
     * so name searches never match them.
     */
    private val devicesAndGroups: Array<Device>
        get() {
            val all = mutableListOf<Device>()
            all.addAll(deviceItems)
            all.addAll(groupItems)
            return all.toTypedArray()
        }

    /**
     * Valid lengths are 2 to 50 inclusive. For example, null and "A" fail, while "Hall" passes.
     */
    private val isInvalidLength: (String?) -> Boolean
        get() = { name ->
            name == null || name.length > 50 || name.length < 2
        }

    /**
     * Called only after an exact, case-insensitive name match was found. The name is still
     * accepted if the match has the same controller address (the given MAC is lowercased first) or
     * if selectedDevice already carries that name. Otherwise the error is chosen by the match's
     * type: Scene is checked first, then group, and anything else counts as a device.
     */
    private fun checkDuplicate(
        item: Device,
        selectedDevice: us.bridanix.lighting.view.Device?,
        name: String?,
        macAddress: String?
    ): ValidationResult {
        if (macAddress != null && item.controller?.plainAddress == macAddress.lowercase(Locale.getDefault())) {
            return ValidationResult.VALID
        }
        return if (selectedDevice != null && selectedDevice.name.equals(name, ignoreCase = true)) {
            ValidationResult.VALID
        } else {
            when (item) {
                is Scene -> ValidationResult.INVALID_DUPLICATE_SCENE
                is GroupDevice -> ValidationResult.INVALID_DUPLICATE_GROUP
                else -> ValidationResult.INVALID_DUPLICATE_DEVICE
            }
        }
    }

    /**
     * Returns the first hit in devicesAndGroups order. An exact match ignores case; a partial
     * match is a lowercase substring test, so "kit" finds "Kitchen". A null name returns null.
     */
    fun findItemByName(name: String?, exactMatch: Boolean): Device? {
        if (name != null) {
            for (item in devicesAndGroups) {
                val itemName = item.name
                if ((exactMatch && itemName.equals(name, ignoreCase = true))
                    || (!exactMatch && itemName.lowercase(Locale.getDefault()).contains(name.lowercase(Locale.getDefault())))
                ) {
                    Logger.verbose(TAG, "device with name found: ${item.name}")
                    return item
                }
            }
        }
        return null
    }

    /**
     * Drops entries whose isActive is false. Removing while iterating a ConcurrentHashMap's
     * entries does not throw.
     */
    private fun removeMissingResources() {
        for ((key, value) in moduleMap.entries) {
            if (!value.isActive) {
                Logger.debug(TAG, "Removing device '${value.name}', missing cloud and eliot resources")
                moduleMap.remove(key)
            }
        }
    }

    /**
     * The order matters here. Pending deletions are stripped first so that an item deleted during
     * the refresh is not added back. Stored items missing from the cloud result are closed and
     * released but stay in the map; updateClouds drops them later through removeMissingResources
     * if they report inactive. Only then is each cloud item linked or inserted.
     */
    private fun mergeCloudItems(cloudItems: ItemsList) {
        for (deletedItem in pendingIds) {
            cloudItems.removeById(deletedItem)
        }
        pendingIds.clear()
        val foundIds = mutableListOf<String>()
        for (cloudItem in cloudItems) {
            foundIds.add(cloudItem.moduleId)
        }
        // Iterates a snapshot, so closing items here does not disturb the map.
        for (i in this) {
            if (i.moduleId !in foundIds) {
                i.close()
                i.release()
            }
        }
        for (cloudItem in cloudItems) {
            updateItem(cloudItem)
        }
        lastUpdated = System.currentTimeMillis()
        broadcastUpdates()
    }

    // Tries OCF discovery first and falls back to mDNS when not every device answers in time.
    private fun updateLocals(syncResult: BooleanSyncResult) {
        // A call made while another is running returns at once and sends nothing to its own
        // syncResult.
        if (localRunning) {
            Logger.debug(TAG, "updateLocals is already running")
            return
        }
        localRunning = true
        // Concurrent key sets, because callbacks fill them from other threads. foundDevices is
        // shared by both passes, so the mDNS threshold also counts devices OCF already found.
        val foundDevices: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val mdnsDevices: MutableSet<String> = ConcurrentHashMap.newKeySet()

        // Looks up only devices that have no config, one controller at a time with a 3000 ms
        // timeout each, on a background thread. It signals success once failures plus finds reach
        // the device count.
        val mdnsUpdate: (BooleanSyncResult) -> Unit = { mDNSSync ->
            Logger.debug(TAG, "Starting up mDNS discovery...")
            val devices = DeviceManager.getDeviceTypes()
            val macAddresses: Array<MacAddress> = devices.filter { !it.hasConfig() }.mapNotNull { it.controller }.toTypedArray()
            ThreadHelper.runOnBackgroundThread {
                for (macAddress in macAddresses) {
                    // An IllegalArgumentException from the resolver is treated as no address
                    // found.
                    val hostAddress = try {
                        MdnsAddressResolver.findAddress(macAddress, 3000)?.hostAddress
                    } catch (e: IllegalArgumentException) {
                        Logger.error(TAG, "mDNS discovery failed.... ${e.message}")
                        null
                    }
                    if (hostAddress == null) {
                        if (itemsHelper.getDeviceTypes().find { it.controller == macAddress } != null) {
                            Logger.debug(TAG, "Found via mDNS Failed for: ${itemsHelper.getDeviceTypes().find { it.controller == macAddress }?.name}")
                            // On a failed lookup only this address is added. Because this is a
                            // set, repeated failures do not grow the count further.
                            mdnsDevices.add(macAddress.plainAddress)
                        }
                        // Example: 4 devices, OCF found 2, and here one lookup fails and one
                        // resource is found, giving 1 + 3 ≥ 4, so success is sent.
                        if (mdnsDevices.size + foundDevices.size >= deviceItems.size) {
                            mDNSSync.sendBooleanResult(true)
                        }
                    } else {
                        Logger.info(TAG, "mDNS discovered IP address: ${mask(hostAddress)}")
                        // The resolved host is queried for OCF resources; the callback runs
                        // asynchronously, after this loop may have moved on.
                        OCFHelper.findResources(
                            hostAddress,
                            object : OCFHelper.ResourcesCallback {
                                override fun onResourcesFound(resources: List<LocalResourceItem>?) {
                                    resources?.forEach { resource ->
                                        val item = DeviceManager.findDeviceById(resource.moduleId)
                                        if (item != null) {
                                            item.viewModel.setDevice(resource)
                                            addLocalResources(listOf(resource))
                                            // Each resource in the batch is matched and counted
                                            // on its own.
                                            if (itemsHelper.getDeviceTypes().find { it.moduleId == resource.moduleId } != null) {
                                                Logger.debug(TAG, "Found via mDNS: ${itemsHelper.getDeviceTypes().find { it.moduleId == resource.moduleId }?.name}")
                                                foundDevices.add(resource.moduleId)
                                            }
                                            if (mdnsDevices.size + foundDevices.size >= deviceItems.size) {
                                                mDNSSync.sendBooleanResult(true)
                                            }
                                        }
                                    }
                                }
                            },
                        )
                    }
                }
            }
        }

        // Runs OCF discovery without a host address. A null result is only logged and never
        // signals, so the caller's timeout decides.
        val ocfUpdate: (BooleanSyncResult) -> Unit = { ocfSync ->
            OCFHelper.findResources(
                listener = object : OCFHelper.ResourcesCallback {
                    override fun onResourcesFound(resources: List<LocalResourceItem>?) {
                        if (resources == null) {
                            Logger.debug(TAG, "No local deviceMap found; waiting")
                        } else {
                            Logger.debug(TAG, "Local deviceMap found: ")
                            Logger.debug(TAG, resources.toString())

                            addLocalResources(resources)
                            Logger.debug(TAG, "Refreshed device list:")
                            Logger.debug(TAG, this@ItemsList.toString())

                            for (resource in resources) {
                                if (itemsHelper.getDeviceTypes().find { it.moduleId == resource.moduleId } != null) {
                                    Logger.debug(TAG, "Found via OCF: ${itemsHelper.getDeviceTypes().find { it.moduleId == resource.moduleId }?.name}")
                                    foundDevices.add(resource.moduleId)
                                }

                                // Counts only OCF finds. With 3 devices, success is sent once the
                                // third distinct module id arrives.
                                if (foundDevices.size >= deviceItems.size) {
                                    ocfSync.sendBooleanResult(true)
                                }
                            }
                        }
                    }
                },
            )
        }

        // Blocks the calling thread for up to 5 s waiting on OCF. On timeout it starts mDNS and
        // waits up to 5 s more, so the worst case is about 10 s. The outcome is passed to
        // syncResult.
        val ocfSync = BooleanSyncResult()
        ocfUpdate.invoke(ocfSync)
        val hasFound = if (!ocfSync.awaitSuccessWithTimeout(5000)) {
            val mdnsSync = BooleanSyncResult()
            mdnsUpdate.invoke(mdnsSync)
            mdnsSync.awaitSuccessWithTimeout(5000)
        } else {
            true
        }
        syncResult.sendBooleanResult(hasFound)

        // Devices that have config but were not found locally in either pass are refreshed.
        for (i in deviceItems) {
            val hasLocal = i.moduleId in foundDevices
            if (i.hasConfig() && !hasLocal) {
                Logger.debug(TAG, "Removing local item for device: ${i.name}")
                i.refresh()
            }
        }

        ThreadHelper.runOnBackgroundThread {
            AnalyticsReporter.INSTANCE.reportDeviceCounts(this)
        }

        Logger.debug(TAG, "Ending Local discovery")
        // The flag is cleared before broadcasting, so listeners reacting to the broadcast can
        // start a new local update.
        localRunning = false
        broadcastUpdates()
    }

    /**
     * Only updates entries that already exist; local resources with no matching cloud item are
     * ignored. isSynced is checked after setState, and a false result is only logged.
     */
    private fun addLocalResources(resources: List<LocalResourceItem>) {
        for (ocfResource in resources) {
            Logger.debug(TAG, "adding local resource for ${ocfResource.moduleId}")
            if (hasModule(ocfResource.moduleId)) {
                Logger.debug(TAG, "  found existing module")
                val resItem = moduleMap[ocfResource.moduleId]
                resItem?.setState(ocfResource)
                if (!(resItem?.isSynced() ?: false)) {
                    Logger.warn(TAG, "Error opening new resItem ${resItem?.moduleId}")
                }
            } else {
                Logger.debug(
                    TAG,
                    "  local device found that has no corresponding cloud item -- ignoring",
                )
            }
        }
    }

    /**
     * True if key is a stored module id, or if any item's device model has a model value equal to
     * key. Null returns false.
     */
    fun hasItemWithKey(key: String?): Boolean {
        return key != null && (moduleMap.containsKey(key) || moduleMap.values.any { it.viewModel.deviceModel?.model == key })
    }

    fun hasItem(name: String, exactMatch: Boolean): Boolean {
        return findItemByName(name, exactMatch) != null
    }

    /**
     * The id is removed from the next cloud merge. The returned value is only the current time.
     */
    fun markPending(moduleId: String): Long {
        pendingIds.add(moduleId)
        return System.currentTimeMillis()
    }

    override fun iterator(): Iterator<Device> {
        return itemSet.iterator()
    }

    /**
     * Returns the first DbDevice found in HashSet order; if there are several, which one comes
     * back is unspecified.
     */
    val gateway: DbDevice?
        get() {
            for (m in itemSet) {
                if (m is DbDevice) {
                    return m
                }
            }
            return null
        }

    fun findByKey(key: String?): Device? {
        // A direct map hit wins; otherwise it falls back to scanning for an item whose device
        // model's model equals key.
        return key?.let { moduleMap[it] } ?: moduleMap.values.find { it.viewModel.deviceModel?.model == key }
    }

    fun findByMacAddress(macAddress: MacAddress): Device? {
        // Compares each item's deviceModel.device with macAddress using equals.
        return moduleMap.values.find { it.viewModel.deviceModel?.device == macAddress }
    }

    /**
     * Recomputed on every read: all BaseDevice items, sorted by name ignoring case.
     */
    val deviceItems: Array<BaseDevice>
        get() {
            val devs = itemSet.filterIsInstance<BaseDevice>()
            return devs.sortedWith(comparator).toTypedArray()
        }

    /**
     * Only items that are Selectable and currently selected.
     */
    val sortedItems: Array<Device>
        get() {
            val devs = itemSet.filter { it is Selectable && it.isSelected }
            return devs.sortedWith(comparator).toTypedArray()
        }

    fun setLastUpdated(time: Long?) {
        lastUpdated = time
    }

    /**
     * The result of isSynced is ignored. The broadcast goes out only when insert succeeded and
     * isOCF is true.
     */
    fun addDevice(device: us.bridanix.lighting.view.Device, isOCF: Boolean) {
        if (insert(device)) {
            device.isSynced()
            if (isOCF) {
                LocalBroadcastHelper.sendLocalBroadcast(Intent("ocfDeviceListUpdated"))
            }
        }
    }

    /**
     * Rejects null, duplicate and empty ids. lastUpdated is bumped for any non-null module, even
     * one that was not added. The cast to Device throws ClassCastException if the view object is
     * not also a Device.
     */
    fun insert(module: us.bridanix.lighting.view.Device?): Boolean {
        var isAdded = false
        if (module == null) {
            Logger.warn(TAG, "ERROR - null passed to ResItemList::insert()")
        } else {
            val moduleId = module.moduleId
            if (hasModule(moduleId)) {
                Logger.warn(TAG, "Duplicate module ID found $moduleId")
            } else {
                if (moduleId.isNotEmpty()) {
                    Logger.debug(
                        TAG,
                        "Module #" + moduleMap.size +
                            " added: " + moduleId + " - " + module.name,
                    )
                    moduleMap[moduleId] = module as Device
                    isAdded = true
                }
            }
            lastUpdated = System.currentTimeMillis()
        }
        return isAdded
    }

    /**
     * The snapshot is taken before clearing, so the map is empty right away while the removed
     * items are closed later on a background thread. lastUpdated is left unchanged.
     */
    fun clear() {
        val items = itemSet
        moduleMap.clear()
        ThreadHelper.runOnBackgroundThread {
            Logger.debug(TAG, "Clearing " + items.size + " deviceMap")
            for (d in items) {
                d.close()
            }
        }
    }

    /**
     * Returns true only if this call removed the entry. A null from remove means another thread
     * removed it between the check and the removal. Missing empty ids are not logged.
     */
    fun removeItem(module: us.bridanix.lighting.view.Device?): Boolean {
        var removed = false
        if (module == null) {
            Logger.warn(TAG, "ERROR - null passed to ResItemList::remove()")
        } else {
            val moduleId = module.moduleId
            val contains = hasModule(moduleId)
            if (contains) {
                Logger.debug(TAG, "Removing $moduleId from the list of moduleMap")
                if (moduleMap.remove(moduleId) != null) {
                    removed = true
                } else {
                    Logger.info(TAG, "Module ID " + moduleId + " was removed by another thread")
                }
            } else {
                if (moduleId.isNotEmpty()) {
                    Logger.info(TAG, "Can not remove module. Module ID $moduleId not found in the module list")
                }
            }
            lastUpdated = System.currentTimeMillis()
        }
        return removed
    }

    /**
     * The item is closed and the broadcast sent only when removeItem succeeded.
     */
    fun remove(module: us.bridanix.lighting.view.Device?) {
        val isRemoved = removeItem(module)
        if (isRemoved) {
            module?.close()
            LocalBroadcastHelper.sendLocalBroadcast(Intent("ocfDeviceListUpdated"))
        }
    }

    val latestSync: Long?
        get() = lastUpdated

    /**
     * Goes through remove, so the found item is also closed and a broadcast is sent.
     */
    fun removeById(moduleId: String) {
        if (hasModule(moduleId)) {
            val device = findByKey(moduleId)
            remove(device)
        }
    }

    /**
     * For a known id, the incoming item is linked into the stored entry and the stored entry's
     * sync is checked. For a new id, the item itself is inserted and checked, even if insert
     * rejected it, for example for an empty id.
     */
    fun updateItem(item: Device?) {
        if (item != null) {
            var resource = item
            if (hasModule(item.moduleId)) {
                Logger.debug(TAG, "Updating eliot resource for ${item.name}")
                val resItem = moduleMap[item.moduleId]
                resItem?.linkDevice(item)
                resource = resItem
            } else {
                Logger.debug(TAG, "Creating new cloud resource for ${item.name}")
                insert(item)
            }
            if (resource == null || !resource.isSynced()) {
                Logger.error(TAG, "Error opening new cloud item")
            }
        }
    }

    /**
     * The cloud refresh blocks the caller, while local discovery is handed to a background thread.
     * The broadcast here therefore fires before local discovery ends; updateLocals broadcasts
     * again when it finishes.
     */
    fun updateWithLocal(): Boolean {
        Logger.debug(TAG, "Update deviceMap with local resources")
        Logger.debug(TAG, "UPDATE_CLOUDS called from " + ItemsList::class.java.simpleName)
        val isUpdated = updateClouds()
        ThreadHelper.runOnBackgroundThread {
            startLocalUpdate()
        }
        LocalBroadcastHelper.sendLocalBroadcast(Intent("ocfDeviceListUpdated"))
        return isUpdated
    }

    /**
     * Only one refresh runs at a time. If thread A is refreshing and thread B calls, B gets A's
     * sync object, blocks in awaitSuccess, and returns A's outcome.
     */
    fun updateClouds(): Boolean {
        val ownSync = BooleanSyncResult()
        val activeSync = synchronized(this) {
            if (!discovering) {
                discovering = true
                discoverySync = ownSync
            }
            discoverySync
        }
        if (activeSync !== ownSync) {
            Logger.debug(TAG, "Currently discovering, duplicate discovery not needed.")
            return activeSync?.awaitSuccess() ?: false
        }
        pendingIds.clear()
        Logger.debug(TAG, "---ResItemList::updateClouds() - Start---")
        updatingClouds = true
        // Keyed by controller plainAddress, with an empty string when there is no controller.
        // associate keeps the last value per key, so several controller-less devices collapse into
        // one entry.
        val deviceMatcher = HashMap(
            DeviceManager.getDeviceTypes().associate { Pair(it.controller?.plainAddress ?: "", it.viewModel) }
        )
        val cloudItems = cloudHelper.refreshCloud(
            deviceMatcher,
            null,
            itemsHelper,
            webSocketHelper,
            cacheHelper,
            parseCacheHelper,
            serviceCatalogImpl,
            scenesImpl,
            LocalBroadcastHelper.INSTANCE,
            us.bridanix.lighting.util.DeviceDiscovery.instance,
            us.bridanix.lighting.util.SceneManager.INSTANCE
        )
        Logger.debug(TAG, "Currently stored:")
        Logger.debug(TAG, toString())
        // On a null result the map is left untouched and false is returned.
        if (cloudItems != null) {
            Logger.debug(TAG, "Cloud deviceMap found: ")
            Logger.debug(TAG, cloudItems.toString())
            Logger.verbose(TAG, "Updating cache with found cloud deviceMap...")
            mergeCloudItems(cloudItems)
            Logger.verbose(TAG, "Removing any deviceMap that do NOT have cloud resources...")
            removeMissingResources()
        } else {
            Logger.warn(TAG, "Cloud deviceMap are null - unable to update clouds")
        }
        Logger.debug(TAG, "Refreshed device list:")
        Logger.debug(TAG, toString())
        updatingClouds = false
        Logger.debug(TAG, "---ResItemList::updateClouds() - Finished---")
        // discovering is reset before the result is sent, so a woken waiter that calls again
        // starts a fresh refresh.
        synchronized(this) { discovering = false }
        ownSync.sendBooleanResult(cloudItems != null)
        return cloudItems != null
    }

    private fun hasModule(id: String?): Boolean {
        // Null and empty ids always count as absent.
        return id != null && id.isNotEmpty() && moduleMap.containsKey(id)
    }

    /**
     * The length check comes first; only names of valid length are checked for duplicates, and
     * only among devices and groups.
     */
    fun validateName(selectedDevice: us.bridanix.lighting.view.Device?, name: String?, macAddress: String?): ValidationResult {
        return if (isInvalidLength(name)) {
            ValidationResult.INVALID_LENGTH
        } else {
            val item = findItemByName(name, true)
            if (item != null) {
                checkDuplicate(item, selectedDevice, name, macAddress)
            } else {
                ValidationResult.VALID
            }
        }
    }

    val isUpdatingClouds: Boolean
        get() = updatingClouds

    fun startLocalUpdate() {
        updateLocals(BooleanSyncResult())
    }

    enum class ValidationResult {
        VALID, INVALID_LENGTH, INVALID_DUPLICATE_DEVICE, INVALID_DUPLICATE_SCENE, INVALID_DUPLICATE_GROUP
    }

    /**
     * Compares names ignoring case; used by every sorted view.
     */
    private class NameComparator : Comparator<Device?> {
        override fun compare(first: Device?, another: Device?): Int {
            return if (first == null || another == null) {
                -1
            } else {
                first.name.compareTo(
                    another.name,
                    ignoreCase = true,
                )
            }
        }
    }

    val dimmerItems: Array<Dimmer>
        get() {
            val devs = itemSet.filterIsInstance<Dimmer>()
            return devs.sortedWith(comparator).toTypedArray()
        }

    val groupItems: Array<GroupDevice>
        get() {
            val groups: MutableList<GroupDevice> = ArrayList()
            for (m in itemSet) {
                if (m is GroupDevice) {
                    groups.add(m)
                }
            }
            return groups.sortedWith(comparator).toTypedArray()
        }

    /**
     * Sends all four list intents regardless of which kind of item changed.
     */
    fun broadcastUpdates() {
        LocalBroadcastHelper.sendLocalBroadcast(Intent("favoritesDevicesUpdated"))
        LocalBroadcastHelper.sendLocalBroadcast(Intent("ocfDeviceListUpdated"))
        LocalBroadcastHelper.sendLocalBroadcast(Intent("groupDevicesUpdated"))
        LocalBroadcastHelper.sendLocalBroadcast(Intent("sceneDevicesUpdated"))
    }

    /**
     * One line per item, for example "{l,e} id - Name". Here "l" marks hasConfig and "e" marks
     * isActive.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        for (i in this) {
            sb.append("\n  {")
            sb.append(if (i.hasConfig()) "l" else " ")
            sb.append(",")
            sb.append(if (i.isActive) "e" else " ")
            sb.append("} ").append(i.moduleId).append(" - ").append(i.name)
        }
        return sb.toString()
    }

    /**
     * True for an empty list. The other health checks below follow the same rule, and
     * allItemsHealthy looks only at selected items.
     */
    val allDevicesHealthy: Boolean
        get() {
            for (dev in deviceItems) {
                if (!dev.isValid) {
                    return false
                }
            }
            return true
        }

    val allItemsHealthy: Boolean
        get() {
            for (dev in sortedItems) {
                if (!dev.isValid) {
                    return false
                }
            }
            return true
        }

    val allGroupsHealthy: Boolean
        get() {
            for (dev in groupItems) {
                if (!dev.isValid) {
                    return false
                }
            }
            return true
        }

    val allScenesHealthy: Boolean
        get() {
            for (dev in sceneItems) {
                if (!dev.isValid) {
                    return false
                }
            }
            return true
        }

    val switchItems: Array<SwitchController>
        get() {
            val devs = itemSet.filterIsInstance<SwitchController>()
            return devs.sortedWith(comparator).toTypedArray()
        }

    val sceneItems: Array<Scene>
        get() {
            val devs = itemSet.filterIsInstance<Scene>()
            return devs.sortedWith(comparator).toTypedArray()
        }

    val devicesAndGroupsArray: Array<Device>
        get() = devicesAndGroups

    companion object {

        private val TAG: String = ItemsList::class.java.simpleName

        /**
         * Returns null if the list was never synced. lastUpdated is set to now before the cache is
         * built, so the JSON carries the serialization time. Any exception also yields null.
         */
        fun serialize(itemsList: ItemsList): String? {
            if (itemsList.latestSync == null) {
                return null
            }
            itemsList.setLastUpdated(System.currentTimeMillis())
            return try {
                val cache = ItemsListCache(
                    itemsList.gateway,
                    itemsList.switchItems,
                    itemsList.dimmerItems,
                    itemsList.groupItems,
                    itemsList.sceneItems,
                    itemsList.latestSync,
                )
                cache.getToJson()
            } catch (e: Exception) {
                Logger.error(TAG, "Failed to parse the items list. ${e.message}")
                null
            }
        }

        fun parse(gson: String?, itemsHelper: DeviceManager = DeviceManager.instance): ItemsList? {
            var itemsList: ItemsList? = null
            // A cache that cannot be read yields null.
            val cache = ItemsListCache.fromJson(gson)
            if (cache != null) {
                // The cached list only wins when it is newer than what the helper holds.
                if ((cache.latestSync ?: 0L) > (itemsHelper.getLastSync() ?: 0L) && cache.latestSync != null || itemsHelper.getLastSync() == null) {
                    itemsList = loadFromCache(cache, itemsHelper)
                } else {
                    itemsList = itemsHelper.repository
                }
            }
            return itemsList
        }

        /**
         * Wipes the helper's items first, then feeds each cached item back in with a false flag.
         * It returns the helper's repository rather than building a new list.
         */
        private fun loadFromCache(cache: ItemsListCache, itemsHelper: DeviceManager): ItemsList? {
            itemsHelper.clearItems()

            val all = mutableListOf<Device>()
            cache.database?.let { all.add(it) }
            all.addAll(cache.switches)
            all.addAll(cache.dimmers)
            all.addAll(cache.groups)
            all.addAll(cache.scenes)
            // distinct drops items that appear in more than one cached category, so none is
            // updated twice.
            for (item in all.distinct()) {
                itemsHelper.updateDevice(item, false)
            }
            LocalBroadcastHelper.sendLocalBroadcast(Intent("ocfDeviceListUpdated"))
            return itemsHelper.repository
        }
    }
}
