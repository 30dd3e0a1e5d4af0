/*
 * Parcelable holder of the user's location whose four fields are written and read back in one
 * fixed order; the secondary constructor and CREATOR rebuild it from a Parcel.
 */
package us.bridanix.lighting.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The user's location: postal code, coordinates and time zone id. Any part may be unknown.
 */
data class UserLocation(
    val postalCode: String?,
    val latitude: Double?,
    val longitude: Double?,
    val timezoneId: String?
) : Parcelable {

    /**
     * Scheduled scenes need the coordinates and the time zone.
     */
    val isValid: Boolean
        get() = latitude != null && longitude != null && !timezoneId.isNullOrEmpty()

    /**
     * Reads in the order writeToParcel writes; readValue gives back null for a null coordinate, so
     * unknown parts survive the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(postalCode)
        // writeValue rather than writeDouble, so a null coordinate can be written.
        dest.writeValue(latitude)
        dest.writeValue(longitude)
        dest.writeString(timezoneId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to recreate instances.
     */
    companion object CREATOR : Parcelable.Creator<UserLocation> {
        override fun createFromParcel(parcel: Parcel): UserLocation {
            return UserLocation(parcel)
        }

        override fun newArray(size: Int): Array<UserLocation?> {
            return arrayOfNulls(size)
        }
    }
}
