package us.bridanix.lighting.cloud2

import retrofit2.Call
import retrofit2.http.POST
import us.bridanix.lighting.model.ApiResponse

/**
 * The signed-in user's account. The calls block the calling thread.
 */
object UserManagement : JsonApiClient<UserManagement.Api>() {

    interface Api {
        @POST("users/me/pendingActions")
        fun executePendingActions(): Call<Void>
    }

    /**
     * Has the server carry out the actions waiting on a new account.
     */
    fun executePendingActions(): ApiResponse<Void> = execute(createApi().executePendingActions())
}
