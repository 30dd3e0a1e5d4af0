package us.bridanix.lighting.cloud2

import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path
import us.bridanix.lighting.model.ApiResponse

/**
 * Records the user's consent to the legal documents. The calls block the calling thread.
 */
object TermsAndConditionsImpl : JsonApiClient<TermsAndConditionsImpl.Api>() {

    interface Api {
        @POST("consents/{documentType}")
        fun storeConsent(@Path("documentType") documentType: DocumentType): Call<Void>
    }

    fun storeConsent(documentType: DocumentType): ApiResponse<Void> = execute(createApi().storeConsent(documentType))
}
