/*
 * Holds one change event from a plant, with a Data payload that has no fixed shape. The payload is
 * serialized back to JSON once and cached, then parsed on demand into StateChangeData or
 * StatusChangeData. Each parsed result is cached separately, and the two getters can be called in
 * any order.
 */
package us.bridanix.lighting.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import us.bridanix.lighting.util.Logger

/**
 * The data of a change, describing the plant it belongs to and the event within the plant.
 */
data class ModuleChangeEvent (
        @SerializedName("Data") private val data: Any,
        @SerializedName("EventId") var eventId: String,
        @SerializedName("EventTime") var eventTime: String,
        @SerializedName("EventType") var eventType: String,
        @SerializedName("PlantId") var plantId: String,
        @SerializedName("DeviceId") var deviceId: String,
        @SerializedName("DeviceType") var deviceType: String
)
{
    val TAG = ModuleChangeEvent::class.java.simpleName

    private var mDataJson: String? = null

    private var mStateChangeData: StateChangeData? = null

    private var mStatusChangeData: StatusChangeData? = null

    /**
     * Gson reads an Any field as generic maps and lists, so the payload is turned back into JSON
     * text before it can be read as a typed class.
     */
    private val dataJson: String get() =
            mDataJson ?: Gson().toJson(data).also { mDataJson = it } ?: ""

    /**
     * A parse failure logs, returns null and caches nothing, so the next call parses again.
     */
    fun getStateChangeData(): StateChangeData? {
        return mStateChangeData ?: run {
            try {
                mStateChangeData = Gson().fromJson(dataJson, StateChangeData::class.java)
                mStateChangeData
            } catch (e: JsonSyntaxException) {
                Logger.error(TAG, "Failed to parse stateChangeData: $dataJson. ${e.message}")
                null
            }
        }
    }

    fun getStatusChangeData(): StatusChangeData? {
        return mStatusChangeData ?: run {
            try {
                mStatusChangeData = Gson().fromJson(dataJson, StatusChangeData::class.java)
                mStatusChangeData
            } catch (e: JsonSyntaxException) {
                Logger.error(TAG, "Failed to parse statusChangeData: $dataJson. ${e.message}")
                null
            }
        }
    }
}
