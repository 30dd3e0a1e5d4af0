/*
 * Wraps a module change record: an integer type, a target string and an array of JSON strings,
 * each parsed into a ModuleChangeEvent on request. getArgumentObjects parses the array again on
 * every call, so each call returns a fresh list. equals and hashCode are written out so that the
 * array is compared by content rather than by reference.
 */
package us.bridanix.lighting.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import us.bridanix.lighting.util.Logger

/**
 * Represents a module change.
 * <p>
 * It indicates the type and target of the change and the arguments associated with it, which can be parsed into
 * ModuleChangeEvent objects.
 */
data class ModuleChange (
    @SerializedName("type") var type: Int,
    @SerializedName("target") var target: String?,
    @SerializedName("arguments") private val arguments: Array<String>?
) {
    private val TAG: String get() = this::class.java.simpleName

    fun getArgumentObjects(): ArrayList<ModuleChangeEvent> {
        return getArguments()
    }

    private fun getArguments(): ArrayList<ModuleChangeEvent> {
        val changeEvents = ArrayList<ModuleChangeEvent>()

        // A null array yields an empty list. Escaped quotes are unescaped first, so an entry like
        // {\"EventId\":\"7\"} is parsed as {"EventId":"7"}.
        arguments?.asList()?.forEach { jsonString ->
            val jsonData = jsonString.replace("\\\"", "\"")
            // Only JsonSyntaxException is caught: a malformed entry is logged and skipped, so the
            // list can be shorter than the array.
            try {
                val obj = Gson().fromJson(jsonData, ModuleChangeEvent::class.java)
                changeEvents.add(obj)
                Logger.debug(TAG, "Succeeded in parsing arguments string: $jsonData")
            } catch (e: JsonSyntaxException) {
                Logger.debug(TAG, "getArguments: Failed to parse arguments from jsonString: $jsonData. ${e.message}")
            }
        }

        return changeEvents
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ModuleChange

        if (type != other.type) return false
        if (target != other.target) return false
        if (arguments != null) {
            if (other.arguments == null || !arguments.contentEquals(other.arguments)) return false
        } else if (other.arguments != null) return false
        if (TAG != other.TAG) return false

        return true
    }

    /**
     * Uses contentHashCode to match the content comparison in equals, so equal instances hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (arguments?.contentHashCode() ?: 0)
        result = 31 * result + TAG.hashCode()
        return result
    }
}
