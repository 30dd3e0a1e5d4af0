package us.bridanix.lighting.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the AppConfig `userAlert`: an ad hoc message shown until its expiration date, at
 * most numberOfTimesToShow times per version.
 */
data class UserAlert(
    @SerializedName("expirationDate")
    var expirationDate: String?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("numberOfTimesToShow")
    var numberOfTimesToShow: Int?,
    @SerializedName("version")
    var version: String?
)
