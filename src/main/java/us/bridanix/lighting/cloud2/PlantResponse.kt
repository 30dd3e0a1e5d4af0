package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName

/**
 * A plant as the server describes it; Plant(PlantResponse) turns it into an active Plant.
 */
data class PlantResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("ownerId")
    val ownerId: String,
    @SerializedName("ownerEmail")
    val ownerEmail: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: PlantType,
    @SerializedName("country")
    val country: String,
    @SerializedName("zipCode")
    val zipCode: String,
    @SerializedName("address")
    val address: String,
    @SerializedName("offset")
    val offset: String,
    @SerializedName("tags")
    val tags: List<Tag>?
)
