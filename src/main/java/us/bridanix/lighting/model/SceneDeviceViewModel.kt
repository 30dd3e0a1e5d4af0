/*
 * Adapts a SceneDeviceModel for display and editing in a scene. Its getters and setters read and
 * write the wrapped model's id, MAC address, power state and level directly. Device names come
 * from DeviceManager's device type list, matched by moduleId.
 */
package us.bridanix.lighting.model

import us.bridanix.lighting.cloud2.PowerState
import us.bridanix.lighting.scene.SceneDeviceModel
import us.bridanix.lighting.util.DeviceManager

/**
 * Generated equals and hashCode use only sceneDeviceModel, so isIncluded has no effect on
 * equality.
 */
data class SceneDeviceViewModel(val sceneDeviceModel: SceneDeviceModel) {

    var isIncluded: Boolean = true

    constructor(model: SceneDeviceModel, isIncluded: Boolean = true) : this(model) {
        this.isIncluded = isIncluded
    }

    var name: String = ""
        get() = mName ?: findName()

    private var mName: String? = null

    var moduleId: String
        get() = sceneDeviceModel.moduleId ?: ""
        set(value) {
            sceneDeviceModel.moduleId = value
        }

    var macAddress: String
        get() = sceneDeviceModel.macAddress ?: ""
        set(value) {
            sceneDeviceModel.macAddress = value
        }

    val supportString: String
        get() {
            val device = DeviceManager.getDeviceTypes().find { it.moduleId == moduleId }
            // For example, a device named Lamp that is on at level 50 renders as " - Lamp (On,
            // 50%)".
            return " - ${device?.name ?: "Device Not Found(${moduleId})"} (${if (state) "On" else "Off"}${if (level != null) ", ${level}%" else ""})"
        }

    var state: Boolean
        get() = sceneDeviceModel.state.powerState == PowerState.ON
        set(value) {
            sceneDeviceModel.state.powerState = if (value) PowerState.ON else PowerState.OFF
            // Turning a device off clears its level, so an off device shows no percentage.
            if (!value) {
                level = null
            }
        }
    var level: Int?
        get() = sceneDeviceModel.state.level
        set(value) {
            sceneDeviceModel.state.level = value
        }

    fun getCopy(): SceneDeviceViewModel {
        // Builds the copy through the primary constructor, so isIncluded on the copy is reset to
        // true.
        return SceneDeviceViewModel(sceneDeviceModel.copy())
    }

    private fun findName(): String {
        mName = DeviceManager.getDeviceTypes().find { it.moduleId == moduleId }?.name

        return mName ?: ""
    }

}
