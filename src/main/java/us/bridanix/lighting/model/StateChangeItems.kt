/*
 * Gson-mapped group of module state changes.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangeItems(
    @SerializedName("modules")
    var modules: Array<StateChangeModule>?
) {
    /**
     * Two instances are equal when both module arrays are null, or when both arrays hold equal
     * elements. If only one side is null, they are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StateChangeItems) return false
        val own = modules
        val theirs = other.modules
        if (own == null || theirs == null) return own == null && theirs == null
        return own.contentEquals(theirs)
    }

    override fun hashCode(): Int {
        return modules?.contentHashCode() ?: 0
    }
}
