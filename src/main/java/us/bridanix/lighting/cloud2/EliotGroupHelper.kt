package us.bridanix.lighting.cloud2

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import us.bridanix.lighting.api.cloud.GroupResponse
import us.bridanix.lighting.callback.Callback
import us.bridanix.lighting.model.GroupConfig
import us.bridanix.lighting.model.UserLocation
import us.bridanix.lighting.util.DeviceType
import us.bridanix.lighting.util.Logger

/**
 * Creates, deletes and updates cloud groups, and stores the user's location on the plant.
 */
object EliotGroupHelper : JsonApiClient<EliotGroupHelper.Api>() {

    private val TAG = EliotGroupHelper::class.java.simpleName

    interface Api {
        @POST("groups")
        fun createGroup(@Body request: CommissionRequest): Call<GroupResponse>

        @PUT("groups/{groupId}")
        fun updateGroup(@Path("groupId") groupId: String, @Body request: UpdateModuleRequest): Call<Void>

        @PUT("plants/{plantId}/tags")
        fun updatePlantTags(@Path("plantId") plantId: String, @Body tags: List<Tag>): Call<Void>
    }

    fun createGroup(request: CommissionRequest, callback: Callback<GroupResponse>) {
        enqueue(createApi().createGroup(request), { response ->
            if (response.isSuccessful) {
                callback.onSuccess(response.body())
            } else {
                callback.onError(Throwable("Group creation failed with ${response.code()}"))
            }
        }, { callback.onError(it) })
    }

    /**
     * Removes the group (a module of the plant) from the cloud, blocking until the server answers;
     * returns whether it did. Its caller is the group's delete (Group.toggleAsync, view.Device's
     * delete under the name the first commit gives it); switching a group drives its members.
     */
    fun toggleGroup(moduleId: String, listener: Callback<Boolean>): Boolean {
        val result = DeviceManagementImpl.deleteModule(moduleId)
        if (result.isSuccess()) {
            listener.onSuccess(true)
        } else {
            Logger.error(TAG, "Group delete failed with ${result.code}")
            listener.onError(Throwable("Group delete failed with ${result.code}"))
        }
        return result.isSuccess()
    }

    /**
     * Stores the member list (when a config is given) and the level in the group's tags.
     */
    fun updateGroup(moduleId: String, groupConfig: GroupConfig?, level: Int?, callback: Callback<Boolean>) {
        val tags = ArrayList<Tag>()
        if (groupConfig != null) {
            tags += Tag("moduleList", groupConfig.items.joinToString(",") { it.moduleId })
        }
        if (level != null) {
            tags += Tag("level", level.toString())
        }
        val request = UpdateModuleRequest(DeviceType.WIFI_GROUP.cloudId, tags, groupConfig?.name)
        enqueue(createApi().updateGroup(moduleId, request), { response ->
            if (response.isSuccessful) {
                callback.onSuccess(true)
            } else {
                callback.onError(Throwable("Group update failed with ${response.code()}"))
            }
        }, { callback.onError(it) })
    }

    /**
     * Stores the known parts of the location in the plant's tags; the time zone is kept with ':'
     * for '/', as PlantData reads it back.
     */
    fun updatePlant(moduleId: String, location: UserLocation, callback: Callback<Boolean>) {
        val tags = listOfNotNull(
            location.latitude?.let { Tag("latitude", it.toString()) },
            location.longitude?.let { Tag("longitude", it.toString()) },
            location.timezoneId?.let { Tag("timezoneId", it.replace('/', ':')) },
            location.postalCode?.let { Tag("postalCode", it) }
        )
        enqueue(createApi().updatePlantTags(moduleId, tags), { response ->
            if (response.isSuccessful) {
                callback.onSuccess(true)
            } else {
                callback.onError(Throwable("Plant update failed with ${response.code()}"))
            }
        }, { callback.onError(it) })
    }
}
