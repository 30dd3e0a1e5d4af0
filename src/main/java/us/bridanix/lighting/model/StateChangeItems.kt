package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class StateChangeItems(
    @SerializedName("modules")
    var modules: Array<StateChangeModule>?
) {
    /**
     * Hashes the array by content. Null modules hash to 0.
     */
    override fun hashCode(): Int {
        return modules?.contentHashCode() ?: 0
    }
}
