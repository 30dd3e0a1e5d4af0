/*
 * Represents a cloud light group as a Device whose members are other devices, keyed by module id
 * and MAC address. The companion's createGroup registers a local placeholder Group first, then
 * asks the group service to create the group and, on success, links the placeholder to a Group
 * built from the server's answer. Each state change (toggle, update, level, power) goes through
 * applyState with a Setter whose apply starts background work and blocks on
 * BooleanSyncResult.awaitSuccess until that work calls sendBooleanResult. Membership lives in the
 * view model's "groupConfig" attribute plus macMap: getGroupConfig reads both and saveConfig
 * writes both. resolveModuleIds and resolveMacAddresses repair one side of that mapping from
 * DeviceManager and push the result through updateGroup.
 */
package us.bridanix.lighting.device.cloud

import android.content.Intent
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import us.bridanix.ambient.R
import us.bridanix.lighting.callback.Callback
import us.bridanix.lighting.cloud2.CommissionRequest
import us.bridanix.lighting.cloud2.DeviceType as DeviceCategory
import us.bridanix.lighting.cloud2.EliotDeviceHelper
import us.bridanix.lighting.cloud2.EliotGroupHelper
import us.bridanix.lighting.api.cloud.GroupResponse
import us.bridanix.lighting.cloud2.Module
import us.bridanix.lighting.cloud2.ServiceCatalogImpl
import us.bridanix.lighting.cloud2.Tag
import us.bridanix.lighting.device.Device
import us.bridanix.lighting.device.DeviceViewModel
import us.bridanix.lighting.device.LightEndpoint
import us.bridanix.lighting.view.Controllable
import us.bridanix.lighting.view.GroupDevice
import us.bridanix.lighting.view.SwitchDevice
import us.bridanix.lighting.model.GroupConfig
import us.bridanix.lighting.model.GroupItem
import us.bridanix.lighting.model.OcfKey
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.CommissioningUtils
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.DeviceType
import us.bridanix.lighting.util.LocalBroadcastHelper
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.NetworkHelper
import us.bridanix.lighting.util.Metric
import us.bridanix.lighting.util.PlantHolder
import us.bridanix.lighting.util.StopWatch
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.dialog.SyncAlert
import java.util.Date
import java.util.UUID

class Group @JvmOverloads constructor(viewModel: DeviceViewModel,
            private val eliotGroupHelper: EliotGroupHelper = EliotGroupHelper,
            private val itemsHelper: DeviceManager = DeviceManager,
            private val cacheHelper: AppPreferences = AppPreferences.instance,
            private val resourceHelper: AppResources = AppResources.INSTANCE,
            private val broadcastHelper: LocalBroadcastHelper = LocalBroadcastHelper.INSTANCE,
            private val syncAlert: SyncAlert.Companion = SyncAlert,
            eliotDeviceHelper: EliotDeviceHelper = EliotDeviceHelper,
            webSocketHelper: PlantHolder = PlantHolder.INSTANCE,
            serviceCatalogImpl: ServiceCatalogImpl = ServiceCatalogImpl.instance) : Device(viewModel, eliotDeviceHelper, webSocketHelper, serviceCatalogImpl, syncAlert, itemsHelper), GroupDevice {

    /**
     * Holds the logging tag and the group creation flow, which needs no existing Group instance.
     */
    companion object GroupFactory {
        private val TAG = Group::class.java.simpleName

        fun getTAG() : String {
            return TAG
        }
        /**
         * group is null on a first attempt and holds the existing placeholder on a retry, so a
         * retry does not add a second local group; callback may be null.
         */
        fun createGroup(groupConfig: GroupConfig, callback: Callback<Boolean>? = null,
                        group: Group? = null,
                        eliotGroupHelper: EliotGroupHelper = EliotGroupHelper,
                        itemsHelper: DeviceManager = DeviceManager,
                        syncAlert: SyncAlert.Companion = SyncAlert) {
            // Finished exactly once per attempt, with either "Success" or "Failure".
            var stopWatch = StopWatch("Create Group", Metric.NetworkTimer)
            Logger.debug(TAG, "Creating group named ${groupConfig.name}")
            // The user config's module id becomes the plant id; with no user config it is an empty
            // string.
            var moduleId = DeviceManager.getUserConfig()?.moduleId ?: ""
            // Joins member module ids with commas; for example, members "a" and "b" give "a,b",
            // and no members give an empty string.
            val moduleList = groupConfig.items.joinToString(",", transform = { it.moduleId })

            // Each call builds a new request with a new random serial number, and createLocalGroup
            // also uses that serial number as the placeholder's module id.
            val request = CommissionRequest(
                plantId = moduleId,
                serialNumber = UUID.randomUUID().toString(),
                hardwareId = null,
                location = "",
                deviceType = DeviceType.WIFI_GROUP.cloudId,
                device = DeviceCategory.LIGHT,
                firmwareVersion = "1.0.0",
                hardwareVersion = "1.0.0",
                productionDate = Date(),
                isGatewayInstallation = false,
                name = groupConfig.name,
                tags = listOf(Tag("moduleList", moduleList), Tag("level", "99")),
                metrics = emptyList(),
                macAddress = CommissioningUtils.orRandomUuid(null)
            )
            // The placeholder is added to the device manager before any network call, so the group
            // appears locally at once.
            val group = group ?: createLocalGroup(request, itemsHelper)
            // The setter's apply returns only after the background call reports through item, or
            // returns true at once when item is null.
            Device.COMPANION.runSetter(group, true, object : Device.Setter() {
                override fun apply(item: BooleanSyncResult?): Boolean {
                    ThreadHelper.runOnBackgroundThread {
                        eliotGroupHelper.createGroup(request, object : Callback<GroupResponse> {
                            override fun onSuccess(response: GroupResponse?) {
                                Logger.debug(TAG, "Group created successfully")
                                // The server's primary key becomes the module id of the
                                // server-backed group; it is empty when the response is null.
                                val mid = response?.primaryKey ?: ""
                                val module = Module.fromCommissionRequest(request, mid)
                                val viewModel = DeviceViewModel(LightEndpoint(module))
                                val groupWithConfig = Group(viewModel)
                                // The placeholder is removed from the manager, takes over the new
                                // group's view model data, then is reported as changed, in that
                                // order.
                                itemsHelper.deleteDevice(group)
                                group.setGroupConfigInternal(groupWithConfig)
                                itemsHelper.markDeviceChanged(group)
                                stopWatch.finish("Success")
                                item?.sendBooleanResult(true)
                                callback?.onSuccess(true)
                            }

                            override fun onError(throwable: Throwable) {
                                Logger.error(TAG, "Group creation failed")
                                // On retry the flow runs again on a background thread with the
                                // same placeholder; on cancel the placeholder is deleted from the
                                // manager.
                                syncAlert.enqueueWithYesCheck(SyncAlert(
                                    titleResId = R.string.uh_oh,
                                    message = AppResources.getString(R.string.create_item_failure_message, groupConfig.name) ?: "",
                                    positiveResId = R.string.retry,
                                    negativeResId = R.string.amb_cancel
                                ), {
                                    if (it) {
                                        ThreadHelper.runOnBackgroundThread {
                                            createGroup(groupConfig, callback, group)
                                        }
                                    } else {
                                        itemsHelper.deleteDevice(group)
                                        item?.sendBooleanResult(false)
                                    }
                                })

                                // Shows the alert queued above.
                                syncAlert.showFromApplication()
                                // The failure time is recorded on a background thread, with the
                                // current network status attached.
                                ThreadHelper.runOnBackgroundThread {
                                    stopWatch.finish("Failure", Metric.NetworkFailure, mapOf("User's Network" to NetworkHelper.describeStatus()))
                                }
                                // Both callback and item learn of the failure here, before the
                                // user answers the alert, so the waiting setter is never held by
                                // the dialog.
                                callback?.onError(throwable)
                                item?.sendBooleanResult(false)
                            }
                        })
                    }
                    // Blocks this setter until sendBooleanResult is called on item.
                    return item?.awaitSuccess() ?: true
                }
            })
        }

        private fun createLocalGroup(request: CommissionRequest, itemsHelper: DeviceManager) : Group {
            val groupModule = Module.fromCommissionRequest(request, request.serialNumber)
            val endpoint = LightEndpoint(groupModule)
            val viewModel = DeviceViewModel(endpoint)
            val group = Group(viewModel)
            itemsHelper.addDevice(group)
            return group
        }

    }
    /**
     * Last value given to setLevel after clamping. getLevel does not read it; only getCachedLevel
     * returns it.
     */
    private var level: Int? = null

    /**
     * Reads the level attribute each time: 42 or "42" gives 42, 42.7 gives 42, and a missing
     * attribute gives 1. A non-numeric string throws NumberFormatException, and any other type
     * throws IllegalArgumentException.
     */
    override fun getLevel(): Int? {
        val attr = viewModel.getAttribute<Any?>(OcfKey.LEVEL)
        when (attr) {
            is Int -> return attr
            is Double -> return attr.toInt()
            is String -> return attr.toInt()
            null -> {
                return 1
            }
            else -> throw IllegalArgumentException("Group level is invalid type")
        }
    }

    /**
     * The module id is read before the setter runs, and false is passed as the synchronous flag.
     */
    override fun toggleAsync(listener: Callback<Boolean>, on: Boolean) {
        val keyId = moduleId
        applyState(on, object : Setter() {
            override fun apply(item: BooleanSyncResult?): Boolean {
                ThreadHelper.runOnBackgroundThread {
                    sendToggle(keyId, listener, item)
                }
                return item?.awaitSuccess() ?: true
            }
        })
    }

    /**
     * The helper's boolean result releases the waiting setter; listener is handed to the helper
     * unchanged.
     */
    private fun sendToggle(moduleId: String, listener: Callback<Boolean>, item: BooleanSyncResult?) {
        val result = eliotGroupHelper.toggleGroup(moduleId, listener)
        item?.sendBooleanResult(result)
    }

    /**
     * Parses the stored config on every call and fills each member's MAC from macMap, using an
     * empty string when a member is missing. The result always takes the view model's module id
     * and the current name, not the stored ones; it is null when there are no attributes or no
     * "groupConfig" key.
     */
    override fun getGroupConfig(): GroupConfig? {
        val attrs = attributes
        if (attrs != null && attrs.containsKey("groupConfig")) {
            val config = GroupConfig.CREATOR.parse(attrs, macMap)
            for (groupItem in config.items) {
                val mac = macMap[groupItem.moduleId]
                    ?: ""
                groupItem.macAddress = mac
            }
            val cfg = GroupConfig(viewModel.moduleId, name, config.items)
            return cfg
        }
        return null
    }

    /**
     * The new name and config are stored locally only after the server accepts the update, and
     * before item and callback hear of the success.
     */
    override fun updateGroup(groupConfig: GroupConfig, callback: Callback<Boolean>?) {
        var stopWatch = StopWatch("Update Group", Metric.NetworkTimer)
        val keyId = moduleId
        // Read before the setter runs, so an invalid level attribute throws here, before any
        // network call.
        val lvl = getLevel()
        applyState(true, object : Setter() {
            override fun apply(item: BooleanSyncResult?): Boolean {
                ThreadHelper.runOnBackgroundThread {
                    eliotGroupHelper.updateGroup(keyId, groupConfig, lvl, object : Callback<Boolean> {
                        override fun onSuccess(success: Boolean?) {
                            Logger.debug(TAG, "Group updated successfully")
                            viewModel.setName(groupConfig.name)
                            saveConfig(groupConfig)
                            stopWatch.finish("Success")
                            item?.sendBooleanResult(success)
                            callback?.onSuccess(success)
                        }

                        override fun onError(throwable: Throwable) {
                            Logger.error(TAG, "Group update failed")
                            syncAlert.enqueueWithYesCheck(SyncAlert(
                                titleResId = R.string.uh_oh,
                                message = AppResources.getString(R.string.update_item_failure_message, name) ?: "",
                                positiveResId = R.string.retry,
                                negativeResId = R.string.amb_cancel
                            ), {
                                // Retry sends the same config again; cancel changes nothing more.
                                if (it) {
                                    ThreadHelper.runOnBackgroundThread {
                                        updateGroup(groupConfig, callback)
                                    }
                                }
                            })

                            syncAlert.showFromApplication()
                            ThreadHelper.runOnBackgroundThread {
                                stopWatch.finish("Failure", Metric.NetworkFailure, mapOf("User's Network" to NetworkHelper.describeStatus()))
                            }
                            item?.sendBooleanResult(false)
                            callback?.onError(throwable)
                        }
                    })
                }
                return item?.awaitSuccess() ?: true
            }
        })
    }

    /**
     * Null until setLevel has been called once.
     */
    override fun getCachedLevel(): Int? = level

    /**
     * Clamps to 1..100: null gives 1, 0 gives 1, 150 gives 100, and 50 stays 50.
     */
    override fun setLevel(value: Int?) {
        level = when {
            value == null -> {
                1
            }
            value < 1 -> 1
            value > 100 -> 100
            else -> {
                value
            }
        }
        val lvl = level!!
        // Each member gets its own fire-and-forget background task, while the group update on the
        // server runs on the thread executing apply.
        applyState(false, object : Setter() {
            override fun apply(item: BooleanSyncResult?): Boolean {
                val keyId = moduleId
                val currentConfig = getGroupConfig()
                val items = currentConfig?.items ?: ArrayList(0)
                Logger.debug(TAG, "Triggering group level to $lvl")
                items.map {
                    it.moduleId
                }.forEach {
                    // Ids not found in the device manager are skipped. A switch gets power only,
                    // because it has no level, and devices of any other kind get nothing.
                    val dev = DeviceManager.findDeviceById(it)
                    if (dev != null) {
                        ThreadHelper.runOnBackgroundThread {
                            try {
                                if (dev is Controllable) {
                                    dev.setPowerAndLevel(true, lvl)
                                } else if (dev is SwitchDevice) {
                                    dev.setPowerAndSync(true)
                                }
                            } catch (e: Exception) {
                                Logger.warnWithThrowable(TAG, "setLevelSync: onError", e)
                            }
                        }
                    }
                }

                // currentConfig may be null here when the group has no stored config.
                eliotGroupHelper.updateGroup(keyId, currentConfig, lvl, object : Callback<Boolean> {
                    override fun onSuccess(success: Boolean?) {
                        item?.sendBooleanResult(true)
                    }

                    override fun onError(throwable: Throwable) {
                        Logger.errorWithThrowable(TAG, "Error setting group level", throwable)
                        item?.sendBooleanResult(false)
                    }
                })

                // The level attribute is written only when there is no item or the server update
                // succeeded; assigning attributes back passes it through the view model's setter.
                item?.awaitSuccess()
                Logger.debug(TAG, "Group set level complete")
                if (item == null || item.getResult()) {
                    val attrs = attributes
                    attrs?.put("level", lvl)
                    attributes = attrs
                }
                return item?.getResult() ?: true
            }
        })
    }

    /**
     * Always reports a group as online.
     */
    override fun isOnline(): Boolean {
        return true
    }

    /**
     * Always returns false, because group power is not kept in the attributes.
     */
    override fun isEnabled(): Boolean {
        Logger.warn(TAG, "Group power unavailable from attributes")
        return false
    }

    /**
     * Up to 10 members are switched at once on the io scheduler. Each member's failure is caught
     * and logged, so a failed member still lets the stream complete and send true; apply returns
     * true whatever item receives. With no members the stream completes at once and sends true.
     */
    override fun setEnabled(power: Boolean) {
        val lvl = getLevel()
        applyState(false, object : Setter() {
            override fun apply(item: BooleanSyncResult?): Boolean {
                val currentConfig = getGroupConfig()
                val items = currentConfig?.items ?: ArrayList(0)

                Logger.debug(TAG, "Triggering group power to $power and level $lvl")

                // The destructuring takes GroupItem's first component as the id to look up.
                Flowable
                    .fromIterable(items)
                    .parallel(10)
                    .runOn(Schedulers.io())
                    .map { (itemId) ->
                        try {
                            // A member that is null or not a SwitchDevice makes the cast below
                            // throw, and the catch logs it.
                            val dev = DeviceManager.findDeviceById(itemId)
                            if (dev is Controllable) {
                                if (power) {
                                    dev.setPowerAndLevel(true, lvl)
                                } else {
                                    dev.setPower(false)
                                }
                            } else {
                                (dev as SwitchDevice).setPowerAndSync(power)
                            }
                        } catch (e: Exception) {
                            Logger.warnWithThrowable(TAG, "setPowerSync: onError", e)
                        }
                        // The mapped value is never used; it exists only so that each member
                        // becomes one stream element.
                        false
                    }
                    .sequential()
                    .doOnComplete {
                    Logger.debug(TAG, "setPowerSync: onDoneWithOnboarding")
                    AnalyticsReporter.report(if (power) Metric.GroupTurnedOn else Metric.GroupTurnedOff)
                    item?.sendBooleanResult(true)
                }
                    .doOnError {
                    Logger.errorWithThrowable(TAG, "setPowerSync: onError", it)
                    item?.sendBooleanResult(false)
                }
                    .subscribe()
                item?.awaitSuccess()
                return true
            }
        })
    }

    /**
     * Validity is decided by GroupConfig.CREATOR over the parsed members; a group with no stored
     * config is invalid.
     */
    override fun isValid(): Boolean {
        val attrs = attributes
        if (attrs != null && attrs.containsKey("groupConfig")) {
            return GroupConfig.CREATOR.isValid(GroupConfig.CREATOR.parse(attrs, macMap).items)
        }
        return false
    }

    /**
     * Moves any flag stored under the old key first, so the read sees it.
     */
    override fun isSelected(): Boolean {
            syncFavorite()
            return cacheHelper.getFlagForKey(favoriteKey, false)
        }

    override fun setSelected(value: Boolean) {
            // The "favoritesDevicesUpdated" broadcast is sent only when the value changes, but the
            // flag is written and broadcast on every call.
            if (value != cacheHelper.getFlagForKey(favoriteKey, false)) {
                LocalBroadcastHelper.sendLocalBroadcast(Intent("favoritesDevicesUpdated"))
            }
            cacheHelper.setFlagAndBroadcast(favoriteKey, value)
            AnalyticsReporter.report(if (value) Metric.GroupFavorited else Metric.GroupUnfavorited)
            updateFavoriteState()
        }

    /**
     * Returns true as soon as any member found in the repository is Controllable; it returns false
     * with no config and skips members it cannot find.
     */
    override fun containsDimmer(): Boolean {
        val deviceList = itemsHelper.repository
        getGroupConfig()?.items?.forEach { item ->
            val dev = deviceList
                .findByKey(item.moduleId)
            if (dev is Controllable) {
                return true
            }
        }
        return false
    }

    /**
     * Delegates to the view model, so reading, changing and assigning this property back writes
     * through to it.
     */
    var attributes
        get() = this.viewModel.attributes
        set(value) {
            this.viewModel.attributes = value
        }

    /**
     * Maps a member's module id to its MAC address; getGroupConfig reads it and saveConfig writes
     * it.
     */
    val macMap
        get() = this.viewModel.macMap

    /**
     * Runs only for a stored config that is invalid. For each member it finds a device whose
     * controller's plain address, or failing that its string form, equals the member's MAC, and
     * takes that device's module id. The invokes the callback with true only when the server
     * returns true, with false on error or when nothing changed, and does not invoke it on any
     * other success.
     */
    fun resolveModuleIds(callback: ((Boolean) -> Unit)?) {
        var mapUpdated = false
        val grpConfig = getGroupConfig()
        if (grpConfig != null && !isValid()) {
            grpConfig.items?.forEach { groupItem ->
                val device = DeviceManager.getDeviceTypes().firstOrNull { device ->
                    device.controller?.plainAddress == groupItem.macAddress
                }
                var mid = if (device != null && device.moduleId != null) {
                    device.moduleId
                } else {
                    DeviceManager.getDeviceTypes().firstOrNull { device ->
                        device.controller?.toString() == groupItem.macAddress
                    }?.moduleId
                }
                // A member with no matching device keeps its old module id.
                if (mid == null) {
                    mid = ""
                }
                if (mid != "") {
                    groupItem.moduleId = mid
                    mapUpdated = true
                }
            }
            // Saved for any invalid config, even when no member changed.
            saveConfig(grpConfig)
        }
        if (mapUpdated) {
            // grpConfig is non-null whenever mapUpdated is true, so this empty fallback is never
            // sent in that case.
            val cfg = grpConfig ?: GroupConfig("", "", arrayListOf())
            updateGroup(cfg, object : Callback<Boolean> {
                override fun onSuccess(success: Boolean?) {
                    if (success == true) {
                        callback?.invoke(true)
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback?.invoke(false)
                }

            })
        } else {
            callback?.invoke(false)
        }
    }

    /**
     * Fills in only empty MAC addresses, from the device with the same module id, and never
     * overwrites an existing address. The callback is invoked the same way as in resolveModuleIds.
     */
    fun resolveMacAddresses(callback: ((Boolean) -> Unit)?) {
        var mappingUpdated = false
        val grpConfig = getGroupConfig()
        if (grpConfig != null) {
            grpConfig.items.forEach { groupItem: GroupItem ->
                val device = DeviceManager.getDeviceTypes().firstOrNull { device -> device.moduleId == groupItem.moduleId }
                val macAddress = device?.controller?.plainAddress ?: ""

                if (groupItem.macAddress == "" && macAddress != "") {
                    groupItem.macAddress = macAddress
                    mappingUpdated = true
                }
            }
            // Saved whenever a config exists, even when nothing changed.
            saveConfig(grpConfig)
        }
        if (mappingUpdated) {
            val cfg = grpConfig ?: GroupConfig("", "", arrayListOf())
            updateGroup(cfg, object : Callback<Boolean> {
                override fun onSuccess(success: Boolean?) {
                    if (success == true) {
                        callback?.invoke(true)
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback?.invoke(false)
                }
            })
        } else {
            callback?.invoke(false)
        }
    }

    /**
     * Writes member MACs into macMap first, then writes the config into attributes. With a null
     * config macMap is left unchanged, and unParse still receives null.
     */
    private fun saveConfig(config: GroupConfig?) {
        config?.items?.forEach { groupItem ->
            macMap[groupItem.moduleId] = groupItem.macAddress
        }
        GroupConfig.CREATOR.unParse(attributes, config)
    }

    // Moves a favorite flag stored under the endpoint-name key over to the current favorite key.
    private fun syncFavorite() {
        // The old key is built from the endpoint model's name; a set flag is copied to the current
        // key through setSelected and then cleared, so the move happens only once.
        val key = AppResources.getString(R.string.amb_fav_pref, viewModel.deviceModel?.name) ?: ""
        val favorite = cacheHelper.getFlagForKey(key, false)
        if (favorite) {
            setSelected(favorite)
            cacheHelper.setFlagAndBroadcast(key, false)
        }
    }

    // Runs the setter through the device's setter pipeline (busy count, optional wait).
    private fun applyState(synchronous: Boolean, setter: Setter): Boolean = applySetter(synchronous, setter)

    // Takes over the view model data of the group built from the server's answer.
    private fun setGroupConfigInternal(group: Group) = linkDevice(group)

    /**
     * Lets listeners redraw after the favorite flag changes.
     */
    private fun updateFavoriteState() = notifyListeners()

    /**
     * A group counts as commissioned while the device is active.
     */
    private fun isCommissioned(): Boolean = isActive

    /**
     * Uncommissioned groups read and write their favorite flag under an empty key.
     */
    private val favoriteKey: String
        get() = if (isCommissioned()) {
            AppResources.getString(R.string.amb_fav_pref, viewModel.moduleId) ?: ""
        } else ""
}
