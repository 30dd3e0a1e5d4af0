/*
 * Gson-mapped app settings. Prerequisites and triggers are stored as integer indexes and exposed
 * as typed lists through the get and set pairs.
 */
package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

data class AppConfig(
    @SerializedName("scenesEnabled")
    var scenesEnabled: Boolean?,

    @SerializedName("userAlert")
    var userAlert: UserAlert?,

    @SerializedName("firmwareVersion")
    var firmwareVersion: String?,

    @SerializedName("prerequisites")
    var prerequisiteIndexes: List<Int>?,

    @SerializedName("triggers")
    var triggerIndexes: List<Int>?
) {
    fun getPrerequisites(): List<Prerequisite> {
        // A null index list gives an empty list, and any index that fromIndex returns null for is
        // dropped silently.
        return prerequisiteIndexes?.mapNotNull { Prerequisite.fromIndex(it) } ?: emptyList()
    }

    fun setPrerequisites(value: List<Prerequisite>) {
        // Replaces the stored indexes with each item's index, so getPrerequisites returns the same
        // items again.
        prerequisiteIndexes = value.map { it.index }
    }

    fun getTriggers(): List<Trigger> {
        return triggerIndexes?.mapNotNull { Trigger.fromIndex(it) } ?: emptyList()
    }

    fun setTriggers(value: List<Trigger>) {
        triggerIndexes = value.map { it.index }
    }
}
