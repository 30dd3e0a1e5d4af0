package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName

/**
 * The cached plant list of the user.
 */
data class UserPlants(
    @SerializedName("plants")
    val plants: List<Plant>?
)
