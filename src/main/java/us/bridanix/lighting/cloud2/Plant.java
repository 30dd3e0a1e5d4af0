/*
 * Holds one plant record as exchanged with the cloud API, with Gson mapping each field to its JSON
 * key. A plant is built either from all of its values, with null rejected for every argument
 * except tags, or from a PlantResponse, whose values are copied while the status is set to ACTIVE.
 * equals, hashCode and toString cover all eleven fields in constructor order, and name is the only
 * field with a setter.
 */
package us.bridanix.lighting.cloud2;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Plant {

    @SerializedName("address")
    private final String address;

    @SerializedName("country")
    private final String country;

    @SerializedName("id")
    private final String id;

    @SerializedName("offset")
    private final String offset;

    /**
     * ownerEmail, ownerId and name are the non-final fields; of these, only name has a setter in
     * this class.
     */
    @SerializedName("ownerEmail")
    private String ownerEmail;

    @SerializedName("ownerId")
    private String ownerId;

    @SerializedName("status")
    private final PlantStatus status;

    /**
     * The only field the constructor accepts as null.
     */
    @SerializedName("tags")
    private final List<Tag> tags;

    @SerializedName("type")
    private final PlantType type;

    @SerializedName("name")
    private String name;

    @SerializedName("zipCode")
    private final String zipCode;

    /**
     * The argument order here, not the field declaration order, is the order that equals, hashCode
     * and toString follow.
     */
    public Plant(String id, String ownerId, String ownerEmail, PlantStatus status, String name, PlantType type, String country, String zipCode, String address, String offset, List<Tag> tags) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(ownerId, "ownerId");
        Intrinsics.checkParameterIsNotNull(ownerEmail, "ownerEmail");
        Intrinsics.checkParameterIsNotNull(status, "status");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(country, "country");
        Intrinsics.checkParameterIsNotNull(zipCode, "zipCode");
        Intrinsics.checkParameterIsNotNull(address, "address");
        Intrinsics.checkParameterIsNotNull(offset, "offset");
        this.id = id;
        this.ownerId = ownerId;
        this.ownerEmail = ownerEmail;
        this.status = status;
        this.name = name;
        this.type = type;
        this.country = country;
        this.zipCode = zipCode;
        this.address = address;
        this.offset = offset;
        this.tags = tags;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOwnerEmail() {
        return this.ownerEmail;
    }

    public final String getOwnerId() {
        return this.ownerId;
    }

    public final List<Tag> getTags() {
        return this.tags;
    }

    /**
     * Rejects null, keeping the constructor's rule for name.
     */
    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    /**
     * Sets the status to ACTIVE instead of reading one from the response; checkResponse runs
     * first, so a null response throws before any getter is called.
     */
    public Plant(PlantResponse response) {
        this(checkResponse(response).getId(), response.getOwnerId(), response.getOwnerEmail(), PlantStatus.ACTIVE, response.getName(), response.getType(), response.getCountry(), response.getZipCode(), response.getAddress(), response.getOffset(), response.getTags());
    }

    // Null check on the response before it is read, as Java allows no statement ahead of this(...)
    private static PlantResponse checkResponse(PlantResponse response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        return response;
    }

    /**
     * Returns the same value as getId under a second name.
     */
    public final String getPlantId() {
        return this.id;
    }

    /**
     * Value equality over all eleven fields, where two nulls count as equal; the identity check
     * returns true at once and any other type returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Plant) {
                Plant plant = (Plant) obj;
                if (Intrinsics.areEqual(this.id, plant.id) && Intrinsics.areEqual(this.ownerId, plant.ownerId) && Intrinsics.areEqual(this.ownerEmail, plant.ownerEmail) && Intrinsics.areEqual(this.status, plant.status) && Intrinsics.areEqual(this.name, plant.name) && Intrinsics.areEqual(this.type, plant.type) && Intrinsics.areEqual(this.country, plant.country) && Intrinsics.areEqual(this.zipCode, plant.zipCode) && Intrinsics.areEqual(this.address, plant.address) && Intrinsics.areEqual(this.offset, plant.offset) && Intrinsics.areEqual(this.tags, plant.tags)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Uses the same 31-based fold as Module, h = (h + fieldHash) * 31 with 0 for a null field,
     * except that tags is added last without a trailing multiplication. Null tags adds 0 while an
     * empty list adds 1, the List hash of no elements, so those two plants hash exactly 1 apart,
     * and equals also tells them apart.
     */
    @Override
    public int hashCode() {
        String id = this.id;
        int tagsHash = 0;
        int hash1 = (id != null ? id.hashCode() : 0) * 31;
        String ownerId = this.ownerId;
        int hash2 = (hash1 + (ownerId != null ? ownerId.hashCode() : 0)) * 31;
        String ownerEmail = this.ownerEmail;
        int hash3 = (hash2 + (ownerEmail != null ? ownerEmail.hashCode() : 0)) * 31;
        PlantStatus plantStatus = this.status;
        int hash4 = (hash3 + (plantStatus != null ? plantStatus.hashCode() : 0)) * 31;
        String name = this.name;
        int hash5 = (hash4 + (name != null ? name.hashCode() : 0)) * 31;
        PlantType plantType = this.type;
        int hash6 = (hash5 + (plantType != null ? plantType.hashCode() : 0)) * 31;
        String country = this.country;
        int hash7 = (hash6 + (country != null ? country.hashCode() : 0)) * 31;
        String zipCode = this.zipCode;
        int hash8 = (hash7 + (zipCode != null ? zipCode.hashCode() : 0)) * 31;
        String address = this.address;
        int hash9 = (hash8 + (address != null ? address.hashCode() : 0)) * 31;
        String offset = this.offset;
        int hash10 = (hash9 + (offset != null ? offset.hashCode() : 0)) * 31;
        List<Tag> tags = this.tags;
        if (tags != null) {
            tagsHash = tags.hashCode();
        }
        return hash10 + tagsHash;
    }

    /**
     * Lists every field in constructor order under its own name.
     */
    @Override
    public String toString() {
        String id = this.id;
        String ownerId = this.ownerId;
        String ownerEmail = this.ownerEmail;
        PlantStatus plantStatus = this.status;
        String name = this.name;
        PlantType plantType = this.type;
        String country = this.country;
        String zipCode = this.zipCode;
        String address = this.address;
        String offset = this.offset;
        List<Tag> tags = this.tags;
        return "Plant(id=" + id + ", ownerId=" + ownerId + ", ownerEmail=" + ownerEmail + ", status=" + plantStatus + ", name=" + name + ", type=" + plantType + ", country=" + country + ", zipCode=" + zipCode + ", address=" + address + ", offset=" + offset + ", tags=" + tags + ")";
    }
}
