/*
 * Deletes a cloud module through DeviceManagementImpl.deleteModule, either on a background IO
 * coroutine that reports to a Callback or on the caller's thread with a Boolean result. Both paths
 * log the outcome; only the callback version checks the id first.
 */
package us.bridanix.lighting.cloud2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import us.bridanix.lighting.callback.Callback
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.Logger

object EliotDeviceHelper {

    private val TAG = EliotDeviceHelper::class.java.simpleName
    /**
     * A SupervisorJob keeps one failed deletion coroutine from cancelling the shared scope, so
     * later deleteDevice calls can still launch.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    fun deleteDevice(
        moduleId: String?,
        listener: Callback<Boolean>
    ) {

        // A null or empty id is not treated as an error: the listener gets onSuccess(false) at
        // once on the calling thread, and no request is made.
        if (moduleId != null && moduleId.isNotEmpty()) {

            scope.launch {
                Logger.debug(TAG, "Deleting module id $moduleId")
                val result = DeviceManagementImpl.deleteModule(moduleId).isSuccess()
                if (result) {
                    Logger.debug(TAG, "Module deleted successfully")
                    listener.onSuccess(true)
                    DeviceManager.getModuleTimestamp(moduleId)
                } else {
                    Logger.error(TAG, "Unable to delete module")
                    listener.onError(Throwable("Unable to delete module $moduleId"))
                }
            }
        } else {
            listener.onSuccess(false)
        }
    }

    /**
     * Waits for deleteModule on the caller's thread; a failed deletion gives false instead of a
     * callback error.
     */
    fun deleteDeviceBlocking(moduleId: String): Boolean {
        Logger.debug(TAG, "Deleting module id $moduleId")
        return if (DeviceManagementImpl.deleteModule(moduleId).isSuccess()) {
            Logger.debug(TAG, "Module deleted successfully")
            true
        } else {
            Logger.error(TAG, "Unable to delete module")
            false
        }
    }
}
