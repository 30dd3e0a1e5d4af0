/*
 * Commissions one discovered light in a fixed order that stops at the first failed stage. The
 * stages are OCF secure provisioning of the IP address, lookup of its secure OCF resource and
 * hardware data, module registration through DeviceManagementImpl.createModule, and then writing
 * the returned module data back with commissionOcf. The provisioning and lookup callbacks each
 * feed a BooleanSyncResult, and its awaitSuccess is read before the next stage runs. Each stage
 * reports true or false to its own SettingToggles setter, and any failure returns false at once.
 * buildDeviceItems and buildIconItems supply the metrics and tags sent with the module.
 */
package us.bridanix.lighting.util

import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import us.bridanix.lighting.cloud2.CommissionRequest
import us.bridanix.lighting.cloud2.DeviceManagementImpl
import us.bridanix.lighting.cloud2.DeviceType as CloudDeviceType
import us.bridanix.lighting.cloud2.Metric
import us.bridanix.lighting.cloud2.Tag
import us.bridanix.lighting.device.LocalResourceItem
import us.bridanix.lighting.model.DeviceTag
import us.bridanix.lighting.model.HardwareData
import us.bridanix.lighting.network.discovery.OcfSecureProvisioningClient
import us.bridanix.lighting.presenter.MacAddress
import us.bridanix.lighting.util.FirmwareVersions.normalize
import us.bridanix.lighting.util.OnBoardingUtils.generateUniqueDeviceName
import us.bridanix.lighting.util.OnBoardingUtils.getDeviceTypeDisplayName
import us.bridanix.lighting.util.ProductCodeKt.getDeviceTag
import us.bridanix.lighting.util.ProductCodeKt.getOffIconText
import us.bridanix.lighting.util.ProductCodeKt.getOnIconText
import us.bridanix.lighting.util.ProductCodeKt.getProductType
import us.bridanix.lighting.view.SettingToggles

object CommissioningUtils {

    private val TAG = CommissioningUtils::class.java.simpleName

//
// commissionDevice
//
// Provisions, retrieves icon and state information, and commissions a newly discovered device
// and its status to the Eliot cloud
//
@JvmStatic
@JvmOverloads
    fun commissionDevice(
            requestedId: String?,
            tag: DeviceTag?,
            deviceKey: String?,
            ipAddress: String,
            macAddress: MacAddress,
            firmwareVersion: String,
            listener: SettingToggles,
            client: OcfSecureProvisioningClient = OcfSecureProvisioningClient(),
            itemsHelper: DeviceManager = DeviceManager,
            cacheHelper: AppPreferences = AppPreferences.instance): Boolean {

        // Colons are stripped from the MAC's string form, so a form like AA:BB:CC:DD:EE:FF becomes
        // AABBCCDDEEFF. This key is used for the cached name and cached icon lookups.
        val macString = macAddress.toString().replace(":", "")

        // A null deviceKey, or one with no known product type, yields "unknown", which also means
        // buildDeviceItems adds no level metric.
        val productType = getProductType(deviceKey)?.typeName ?: "unknown"
        val name: String
        // generateUniqueDeviceName is evaluated on every call because it is an argument, even when
        // a cached name exists. A null result from getName leaves the name empty.
        name = cacheHelper.getName(
                macString,
                generateUniqueDeviceName(getDeviceTypeDisplayName(productType)), null, null) ?: ""

        Logger.debug(TAG, "Commissioning device $name with MAC $macAddress")

        // With no user config there is no module ID to register under, so commissioning stops
        // before the device is contacted and reports setThird(false), the same flag as a
        // provisioning failure.
        if (DeviceManager.getUserConfig() == null) {
            Logger.warn(TAG, "Unable to find database")
            listener.setThird(false)
            return false
        }

        val moduleId = DeviceManager.getUserConfig()?.moduleId ?: ""

        // Provision the secure connection for this device.
        Logger.debug(TAG, "Provision secure resource for $requestedId")
        val provisionDeviceResult = BooleanSyncResult()

        // Whichever of onFailure or onSuccess the client calls sets the value awaited below.
        client.startProvisioning(ipAddress,
                object : OcfSecureProvisioningClient.OcfProvisioningListener {

                    override fun onFailure(error: String) {
                        Logger.warn(TAG, "OCF secure provisioning failed. Error = $error")
                        provisionDeviceResult.sendBooleanResult(false)
                    }

                    override fun onSuccess() {
                        Logger.debug(TAG, "OCF secure provisioning succeeded")
                        provisionDeviceResult.sendBooleanResult(true)
                    }
                })

        val areDevicesProvisioned = provisionDeviceResult.awaitSuccess()
        // Provisioning is stopped after the wait whatever its outcome, before the failure check
        // can return.
        client.stopProvisioning()

        if (!areDevicesProvisioned) {
            Logger.warn(TAG, "Failed to secure connection to device")
            listener.setThird(false)
            return false
        }
        listener.setThird(true)

        Logger.debug(TAG,
                "Finding OCF secure resource for $requestedId with ip $ipAddress and FW version $firmwareVersion"
        )
        val result = BooleanSyncResult()
        val secureLocalItem = AtomicReference<LocalResourceItem>()
        // A captured local var that the callback reassigns cannot be smart-cast, which is why
        // later reads use !! even after the null check.
        var hardwareData: HardwareData? = null
        OCFHelper.findSecureResource(ipAddress, object : OCFHelper.ResourceCallback {

            // A null item sends false, so the wait below fails and the lookup stage is reported
            // through setFifth(false).
            override fun onResourceFound(localItem: LocalResourceItem?) {
                if (localItem == null) {
                    Logger.debug(TAG, "OCF did not discover any secure items.")
                    result.sendBooleanResult(false)
                } else {
                    Logger.debug(TAG, "secure localItem: $localItem")
                    Logger.debug(TAG, "found secure OCF resource")
                    secureLocalItem.set(localItem)
                    hardwareData = localItem.hardwareData
                    result.sendBooleanResult(true)
                }
            }
        })

        if (!result.awaitSuccess()) {
            Logger.warn(TAG, "Failed to retrieve OCF secure resource for device")
            listener.setFifth(false)
            return false
        }
        listener.setFifth(true)


        // Get the hardware information and provision the device in Eliot
        Logger.debug(TAG, "Getting the hardware data via OCF connection")

        val secureItem = secureLocalItem.get()
        // If the found item carries no hardware data, control skips to the end, where
        // setSecond(false) is reported and false returned.
        if (hardwareData != null) {
            listener.setSecond(true)
            val items = buildDeviceItems(productType)
            val tags = buildIconItems(deviceKey, tag, macString, cacheHelper)

            Logger.debug(TAG, "Commissioning module in Eliot cloud")

            // Fall back to the MAC address when the device reports an all-zero serial or hardware ID.
            val ser = macAddress.compactAddress.takeUnless { "000000000000" != hardwareData!!.serialNumber }
                ?: hardwareData!!.serialNumber
            // Worked through for the serial above and this hardware ID: a value of "000000000000"
            // makes the predicate false, so takeUnless keeps compactAddress. Any other value makes
            // it true, giving null, and the elvis takes the reported value. Only that exact
            // twelve-zero string triggers the fallback.
            val hid = macAddress.compactAddress.takeUnless { "000000000000" != hardwareData!!.hardwareId }
                ?: hardwareData!!.hardwareId
            // Unlike macString, this keeps the separators of the MAC's string form, lowercased.
            val macAddr = macAddress.toString().lowercase()
            val deviceType = CloudDeviceType.LIGHT
            val fwVersion = normalize(firmwareVersion)
            val hwVersion = normalize(hardwareData!!.hardwareVersion)
            val productionDate = hardwareData!!.productionDate
            val id = orRandomUuid(requestedId)
            val response = DeviceManagementImpl.createModule(
                    CommissionRequest(
                            moduleId,
                            ser,
                            hid,
                            "",
                            productType,
                            macAddr,
                            deviceType,
                            fwVersion,
                            hwVersion,
                            productionDate,
                            ipAddress,
                            false,
                            name,
                            tags,
                            items,
                            id))
            if (response.isSuccess()) {
                val moduleData = response.data
                // Shadows the user-config moduleId. From here it is the ID in the cloud's
                // response, or empty if the response carries no data.
                val moduleId = moduleData?.moduleId ?: ""

                DeviceDiscovery.commissionDevice(moduleId, null, null)
                // Stage one is reported as passed once the cloud accepts the module, before the
                // OCF write below.
                listener.setFirst(true)

                // Set the commission data on the device over OCF.
                Logger.debug(TAG, "Setting the commission data via OCF connection")
                var commissioned = false
                // The second lambda stores the device's reported outcome. The third runs on
                // timeout and counts it as commissioned, so a timeout makes the method return
                // true.
                secureItem.commissionOcf(moduleData, { commissioned = it }, {
                    Logger.debug(
                        TAG,
                        "Timed out during Ocf commissioning.  Proceeding as if successful."
                    )
                    commissioned = true
                })
                listener.setFourth(commissioned)
                return commissioned
            }

            Logger.warn(TAG, "Failed to commission device to Eliot")
            listener.setFirst(false)
            return false
        }

        Logger.wtf(TAG, "This should be impossible due to prior code logic.")
        listener.setSecond(false)
        return false
    }

    /**
     * A non-null id, even an empty one, is returned unchanged. Null becomes a random UUID without
     * hyphens, 32 lowercase hex characters; for example, 123e4567-e89b-12d3-a456-426614174000
     * becomes 123e4567e89b12d3a456426614174000.
     */
    @JvmStatic
    fun orRandomUuid(id: String?) = id
        ?: UUID.randomUUID().toString().replace("-", "").lowercase()

//
// buildDeviceItems
//
// Builds the list of metrics reported by the device
//
    private fun buildDeviceItems(productType: String): List<Metric> {
        // Every module gets state and onlineCounter, and only the WIFI_DIMMER product type also
        // gets level, so "unknown" yields two metrics.
        val deviceItems: MutableList<Metric> = ArrayList()
        deviceItems += Metric("state", "text")

        deviceItems += Metric("onlineCounter", "number")
        if (productType == DeviceType.WIFI_DIMMER.typeName) {
            deviceItems += Metric("level", "number")
        }


        return deviceItems
    }


    // Builds the icon and tag entries stored with the module
    private fun buildIconItems(
        deviceKey: String?,
        tag: DeviceTag?,
        macAddress: String,
        cacheHelper: AppPreferences
    ): List<Tag> {

        // Tags are added in the order deviceIconOff, deviceIconOn, deviceTag.
        val items: MutableList<Tag> = ArrayList()

        // Set the device on text icon
        var on = cacheHelper.getCachedIconOn(macAddress, null, null)
        // Each icon prefers the value cached for this MAC and falls back to the product-code
        // default for deviceKey. Both are passed through DeviceIcons.unicodeToHex before being
        // stored.
        on = on ?: getOnIconText(deviceKey)


        // Set the device off text icon
        var off = cacheHelper.getCachedIconOff(macAddress, null, null)
        var off1 = off ?: getOffIconText(deviceKey)
        off1 = DeviceIcons.unicodeToHex(off1)
        items += Tag(
            key = "deviceIconOff",
            value = off1
        )

        val on1 = DeviceIcons.unicodeToHex(on)
        items += Tag(
            key = "deviceIconOn",
            value = on1
        )
        // Set the device tag string
        val actualTag = tag?.value ?: (getDeviceTag(deviceKey)?.value ?: "unknown")
        items += Tag(
            key = "deviceTag",
            value = actualTag
        )

        return items
    }
}
