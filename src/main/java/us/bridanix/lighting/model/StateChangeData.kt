/*
 * Gson-mapped JSON-RPC message that carries a method name and an array of state change items.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangeData(
    @SerializedName("jsonrpc")
    var jsonrpc: String,
    @SerializedName("method")
    var method: String,
    @SerializedName("params")
    var params: Array<StateChangeItems>
) {
    /**
     * Overridden because a data class compares array properties by reference. With this override,
     * two messages whose params arrays hold equal items are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StateChangeData

        if (jsonrpc != other.jsonrpc) return false
        if (method != other.method) return false
        if (!params.contentEquals(other.params)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = jsonrpc.hashCode()
        result = 31 * result + method.hashCode()
        // Uses contentHashCode so the hash stays consistent with the element-wise equals.
        result = 31 * result + params.contentHashCode()
        return result
    }

}
