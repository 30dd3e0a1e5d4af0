/*
 * Group of lighting modules with a name and a list of GroupItem entries, plus companion helpers
 * that validate item lists against DeviceManager.repository and convert a group to and from the
 * comma-separated "groupConfig" attribute.
 */
package us.bridanix.lighting.model

import us.bridanix.lighting.util.DeviceManager

data class GroupConfig(val id: String, val name: String, val items: ArrayList<GroupItem> = arrayListOf()) {

  @get:JvmName("getIsValid")
  val isValid: Boolean
    get() = (name.length in 2..50) && items.size >= MIN_NUM_DEVICES

  fun add(item: GroupItem) {
    items.add(item)
  }

  companion object CREATOR {
    private const val MIN_NUM_DEVICES = 1

    /**
     * Fails for a null list, for fewer than MIN_NUM_DEVICES items, or as soon as any moduleId has
     * no match in DeviceManager.repository.
     */
    fun isValid(items: ArrayList<GroupItem>?): Boolean {
      items?.let { groupItems ->
        if (groupItems.size < MIN_NUM_DEVICES) return false
        for (item in groupItems) {
          val module = DeviceManager.repository.findByKey(item.moduleId)
          if (module == null) return false
        }
        return true
      }
      return false
    }

    // "groupConfig" holds the comma-separated module ids of the group
    fun parse(attributesMap: Map<String, Any>, idsToMacAddresses: Map<String, String>): GroupConfig {
      // Example: "a,b" gives two included items, each with its address from idsToMacAddresses or
      // an empty string; id and name stay blank.
      val groupConfigString = attributesMap["groupConfig"] as String?
      val moduleIds = groupConfigString?.split(",")

      val groupConfigItems: ArrayList<GroupItem> = arrayListOf()
      for (i in 0 until (moduleIds?.size ?: 0)) {
        val moduleId = if (moduleIds != null && i < moduleIds.size) moduleIds[i] else ""
        groupConfigItems.add(GroupItem(moduleId, true, idsToMacAddresses[moduleId].orEmpty()))
      }
      return GroupConfig("", "", groupConfigItems)
    }

    /**
     * Writes into the given map in place, using every item whatever its isIncluded value; a null
     * group leaves the map unchanged, and a null map returns a new empty one.
     */
    fun unParse(attributesMap: MutableMap<String, Any>?, groupConfig: GroupConfig?): MutableMap<String, Any> {
      attributesMap?.let {
        groupConfig?.let {
          val moduleIds = groupConfig.items.joinToString(separator = ",") { it.moduleId }
          attributesMap["groupConfig"] = moduleIds
        }
        return attributesMap
      }
      return mutableMapOf()
    }
  }
}
