package us.bridanix.lighting.data.cloud

import retrofit2.Call
import retrofit2.http.GET
import us.bridanix.lighting.cloud2.JsonApiClient
import us.bridanix.lighting.cloud2.Module
import us.bridanix.lighting.model.ApiResponse

/**
 * Every module of the signed-in user, across plants. The calls block the calling thread.
 */
object DeviceCatalog : JsonApiClient<DeviceCatalog.Api>() {

    interface Api {
        @GET("modules")
        fun getDevices(): Call<List<Module>>
    }

    fun getDevices(): ApiResponse<List<Module>> = execute(createApi().getDevices())
}
