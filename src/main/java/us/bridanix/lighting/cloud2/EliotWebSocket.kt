/*
 * Keeps one shared WebSocket to the device-state hub open and passes its messages on to local
 * devices. Construction settles a plant id, either the one given or the first plant from
 * ServiceCatalogImpl, and then connects. The socket, connection flags and timestamps live in the
 * companion object, so every instance shares them. Each connect posts a background loop whose
 * rounds, spaced at least 15000 ms apart, restart the socket when no message has arrived for 20000
 * ms. The OkHttp callbacks keep the flags current, onOpen sends the JSON protocol handshake, and
 * onMessage commissions or removes modules or forwards state changes to BaseDevice instances.
 */
package us.bridanix.lighting.cloud2

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import us.bridanix.lighting.device.BaseDevice
import us.bridanix.lighting.model.ModuleChange
import us.bridanix.lighting.model.StateChangeData
import us.bridanix.lighting.model.StatusChangeData
import us.bridanix.lighting.util.BooleanSyncResult
import us.bridanix.lighting.util.DeviceDiscovery
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.EliotLoginHelper
import us.bridanix.lighting.util.EliotTokenHelper
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.ThreadHelper
import us.bridanix.lighting.util.mask

class EliotWebSocket(plantId: String? = null) : WebSocketListener() {

    private val TAG = EliotWebSocket::class.java.simpleName
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    @Suppress("PrivatePropertyName")
    private val URL: String = "wss://websocket-manager.example/hubs/devicestate"

    private val client = OkHttpClient().newBuilder().build()
    private var plantId: String? = null

    /**
     * A given plantId is used as is; otherwise loadPlantId looks one up, and it throws from this
     * init when there is no id token.
     */
    init {
        if (plantId != null) {
            this.plantId = plantId
        } else {
            loadPlantId()
        }

        start()
    }

    /**
     * Because this state is shared, a second instance's start() finds connecting or connected set
     * and does not open another socket.
     */
    companion object {
        private var webSocket: WebSocket? = null
        private var lastMessageTime: Long? = null
        private var connecting = false
        private var connected = false
        /**
         * Time of the last reconnect round that went ahead; stop() resets it to 0 so the next
         * start() is not judged too soon.
         */
        private var lastRescheduleTime: Long = 0
        private var disconnectRequested = false
    }

    @Synchronized
    fun start() {
        // Clearing the flag before connect lets the reconnect loop and checkConnection run again
        // after an earlier stop().
        disconnectRequested = false
        connect()
    }

    @Synchronized
    fun stop() {
        // Set before closing so that loop rounds and checks running afterward return early.
        disconnectRequested = true
        lastRescheduleTime = 0
        closeSocket()
    }

    private fun postScheduleReconnect() {
        ThreadHelper.runOnBackgroundThread {
            scheduleReconnect()
        }
    }

    private fun closeSocket() {
        // 1000 is the WebSocket normal-closure code; onClosed later clears connected and the
        // shared socket reference.
        webSocket?.close(1000, "Closing Web Socket.")
    }

    private fun checkConnection() {
        if (disconnectRequested) return

        ThreadHelper.runOnBackgroundThread {
            // Before any message arrives, lastMessageTime counts as 0, so delta exceeds 20000 and
            // the socket is restarted. Example: a message 25000 ms ago logs 25.000 s and restarts
            // the socket; 12000 ms logs Active.
            val delta = System.currentTimeMillis() - (lastMessageTime ?: 0)
            val seconds = delta / 1000.0
            val formatted = String.format("%.3f", seconds)
            Logger.debug(TAG, "Time since last Web Socket message received: $formatted s")
            if (delta > 20000) {
                Logger.debug(
                    TAG,
                    "Web Socket Connection Check: Web Socket is Delinquent.  Attempting to restart Web Socket."
                )
                // connect opens a new socket only when neither connecting nor connected is set,
                // and connected is cleared by onClosed, not by closeSocket.
                closeSocket()
                connect()
            } else {
                Logger.debug(TAG, "Web Socket Connection Check: Web Socket is Active.")
            }
        }
    }

    @Synchronized
    private fun connect() {
        // Every connect posts a reconnect round, even one that aborts; scheduleReconnect's spacing
        // check drops rounds that come too close to the last accepted one.
        postScheduleReconnect()

        if (!(connecting || connected)) {
            val request = Request.Builder()
                .url(buildUrl())
                .build()
            // newWebSocket returns at once and connects asynchronously; this instance receives the
            // onOpen, onMessage, onFailure and onClosed callbacks.
            webSocket = client.newWebSocket(request, this)
            connecting = true
        } else {
            Logger.debug(TAG, "Web Socket already Connected or Connecting.  Aborting Connection attempt.")
        }
    }

    private fun loadPlantId() {
        val accessToken = getAccessToken()
        if (accessToken == null) {
            throw Exception("Cannot connect to the Web Socket without a valid Access Token.  Obtain a valid Access Token before creating Eliot Web Socket.")
        } else if (plantId != null) {  // There is already a valid plant id, don't need a new one.
            return
        } else {
            val plantsResult = ServiceCatalogImpl.instance.getAllPlants()
            val plants = plantsResult.data
            if (plants == null) {
                Logger.debug(TAG, "Failed to request Plants.  Cannot getConnectionData to Web Socket Manager.")
                return
            } else if (plants.isEmpty()) {
                Logger.debug(TAG, "No valid plants.  Cannot getConnectionData to Web Socket Manger.")
                return
            }

            // When the account has several plants, only the first is used.
            plantId = plants[0].plantId
        }
    }

    private fun getAccessToken(): String? {
        return EliotTokenHelper.INSTANCE.idToken
    }

    private fun buildUrl(): String {
        // The current id token is read on every call, so each reconnect sends whatever token
        // EliotTokenHelper holds at that moment.
        return "${JsonApiClient.resolveUrl(URL)}?PlantId=$plantId&access_token=${getAccessToken()}"
    }

    private fun notifyCreateModule(moduleId: String?, discovery: DeviceDiscovery = DeviceDiscovery.instance) {
        if (moduleId == null) {
            Logger.error(TAG, "Cannot add module with null moduleId.")
            return
        }

        // Devices are looked up by module id, the same key handleStateChange uses, so a module
        // already known locally is not commissioned twice.
        if (DeviceManager.findDeviceByName(moduleId) != null) {
            Logger.debug(TAG, "Device already exists, do not need to create device with moduleId: $moduleId")
            return
        }

        scope.launch {
            DeviceDiscovery.commissionDevice(moduleId, null, null)
        }
    }

    private fun handleMessage(text: String) {
        val moduleChange = parseModuleChange(text)

        // Frames that do not parse give null and are ignored; event types other than the two below
        // are skipped.
        if (moduleChange == null) return

        for (change in moduleChange.getArgumentObjects()) {
            when (change.eventType) {
                "UserAssociation" -> handleUserAssociation(change.getStatusChangeData())
                "DeviceToCloud" -> handleStateChange(change.getStateChangeData())
            }
        }
    }

    private fun handleUserAssociation(statusChangeData: StatusChangeData?) {
        if (statusChangeData == null) return

        Logger.debug(TAG, "Module change action: ${statusChangeData.action}, for moduleId: ${statusChangeData.moduleId}")

        when (statusChangeData.action) {
            "Remove" -> removeDevice(statusChangeData.moduleId)
            "Create" -> notifyCreateModule(statusChangeData.moduleId)
        }
    }

    private fun removeDevice(moduleId: String?) {
        if (moduleId != null) {
            DeviceManager.removeModule(moduleId)
        } else {
            Logger.error(TAG, "Unable to remove device.  Couldn't find device with null device Id.")
        }
    }

    private fun handleStateChange(stateChangeData: StateChangeData?) {
        if (stateChangeData == null) return

        for (params in stateChangeData.params) {
            // A params entry without modules is treated as empty.
            for (module in params.modules ?: arrayOf()) {
                Logger.debug(
                    TAG,
                    "State Change: Id = ${module.sender.plant.coal.id}, State = ${module.state}, Level = ${module.level}"
                )

                // Find the device associated to the changed module.
                val baseDevice = DeviceManager.findDeviceByName(module.sender.plant.coal.id)
                // Ids with no device, and devices that are not BaseDevice, are skipped without
                // logging.
                if (baseDevice is BaseDevice) {
                    baseDevice.onStateChange(module)
                }
            }
        }
    }

    private fun parseModuleChange(text: String): ModuleChange? {
        return try {
            // The JSON is cut from the first { to the last } to drop the framing around it, such
            // as the trailing delimiter. Text with no braces makes substring throw an index
            // exception, which the JsonSyntaxException catch misses and onMessage's catch handles.
            val beginningCurlyBraceIndex = text.indexOf("{")
            val endingCurlyBraceIndex = text.lastIndexOf("}")
            val json = text.substring(beginningCurlyBraceIndex, endingCurlyBraceIndex + 1)
            Gson().fromJson(json, ModuleChange::class.java)
        } catch (exception: JsonSyntaxException) {
            Logger.debug(TAG, "Failed to parse State Change from text: $text.  ${exception.message}")
            null
        }
    }

    private fun scheduleReconnect() {
        // Each round first waits on a new BooleanSyncResult with a 15000 ms timeout before
        // checking the spacing.
        BooleanSyncResult().awaitSuccessWithTimeout(15000)

        // Prevent scheduling reconnect intervals too soon.
        val tooSoon = System.currentTimeMillis() - lastRescheduleTime < 15000
        // Example: a round reaching this point 9000 ms after the last accepted one is dropped,
        // while one at 16000 ms goes ahead and stamps the new time.
        if (tooSoon || disconnectRequested) {
            val tooSoonReason = if (tooSoon) "Reschedule Interval too soon." else null
            val disconnectReason = if (disconnectRequested) "Web Socket Disconnect has been requested." else null
            Logger.debug(TAG, listOfNotNull(tooSoonReason, disconnectReason).joinToString(", "))
            return
        }

        // The loop continues by posting itself again. It ends once a round lands within 15000 ms of the
        // previous one or a disconnect has been requested.
        lastRescheduleTime = System.currentTimeMillis()

        // checkConnection runs on another background thread, so this round posts the next one
        // without waiting for the check.
        ThreadHelper.runOnBackgroundThread {
            checkConnection()
        }
        postScheduleReconnect()
    }

    private fun sendHandshake() {
        // End of message delimiter to indicate end of handshake.
        // 0x1E
        val handshake = "{\"protocol\":\"json\", \"version\":1}" + byteArrayOf(0x1E.toByte()).toString(Charsets.UTF_8)
        Logger.debug(TAG, "Sending Handshake: $handshake")
        // Called only from onOpen; the shared reference was set by connect before the open
        // callback, and a null reference sends nothing.
        webSocket?.send(handshake)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        connected = false
        // Clearing the shared reference makes closeSocket do nothing until the next connect.
        EliotWebSocket.webSocket = null
        Logger.debug(TAG, "Web Socket Closed: $reason")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        Logger.debug(TAG, "Web Socket Closing: $reason")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        // Both flags are cleared so that the next connect, from start below or from
        // checkConnection, opens a new socket.
        connecting = false
        connected = false
        Logger.debug(TAG, "Web Socket Failure: ${t.message}\n\tResponse: ${response?.message()}")

        // A 401 in the failure message means the access token was rejected.
        val invalidToken = t.message?.contains("401") ?: false
        if (invalidToken) {
            // Sign in again from the saved account for a fresh token and restart the connection.
            EliotLoginHelper.INSTANCE.isLoggedInWithSavedTokens(null)
            start()
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        Logger.debug(TAG, "On Message: ${text.mask()}")
        try {
            // The time is stamped before parsing, so even a frame that fails to parse counts as
            // activity for checkConnection's 20000 ms test.
            lastMessageTime = System.currentTimeMillis()
            handleMessage(text)
        } catch (exception: Exception) {
            Logger.debug(TAG, "On Message Failure: ${exception.message}")
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        connecting = false
        connected = true
        Logger.debug(TAG, "Web Socket Open: ${response.message()}")

        // The handshake goes out only after the flags show connected, so a connect running at the
        // same time aborts.
        sendHandshake()
    }
}
