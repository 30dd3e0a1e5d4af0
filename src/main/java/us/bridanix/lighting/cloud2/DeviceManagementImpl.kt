package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path
import us.bridanix.lighting.model.ApiResponse

/**
 * Registers modules in the user's plant, sets their state and removes them. The calls block the
 * calling thread.
 */
object DeviceManagementImpl : JsonApiClient<DeviceManagementImpl.Api>() {

    interface Api {
        @POST("modules")
        fun createModule(@Body request: CommissionRequest): Call<Module>

        @DELETE("modules/{moduleId}")
        fun deleteModule(@Path("moduleId") moduleId: String): Call<Void>

        @POST("modules/{moduleId}/state")
        fun setModuleState(@Path("moduleId") moduleId: String, @Body request: StateRequest): Call<Void>
    }

    /**
     * A null part is left out, so the device keeps it.
     */
    data class StateRequest(
        @SerializedName("state")
        val state: PowerState?,
        @SerializedName("level")
        val level: Int?
    )

    /**
     * The data is the module the server created.
     */
    fun createModule(request: CommissionRequest): ApiResponse<Module> = execute(createApi().createModule(request))

    fun deleteModule(moduleId: String): ApiResponse<Void> = execute(createApi().deleteModule(moduleId))

    /**
     * Switches and/or dims the module through the cloud.
     */
    fun setModuleState(moduleId: String, state: PowerState?, level: Int?): ApiResponse<Void> =
        execute(createApi().setModuleState(moduleId, StateRequest(state, level)))
}
