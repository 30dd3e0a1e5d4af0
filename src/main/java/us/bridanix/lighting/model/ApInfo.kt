/*
 * Wi-Fi access point summary that can travel between Android components as a Parcelable. Its
 * encryption list decides whether the network counts as supported. Writing and reading the parcel
 * must follow the same field order.
 */
package us.bridanix.lighting.model

import android.os.Parcel
import android.os.Parcelable

data class ApInfo(
    val ssid: String?,
    val security: String?,
    val encryption: ArrayList<Encryption>
) : Parcelable {

    /**
     * Compared without regard to case, so "open" also matches; a null security gives false here
     * and in isSecure.
     */
    fun isOpen(): Boolean = "OPEN".equals(security, true)

    fun isSecure(): Boolean = "SECURE".equals(security, true)

    /**
     * An empty encryption list counts as supported; otherwise one of the four listed values must
     * be present, so a list holding only other values gives false.
     */
    fun isSupported(): Boolean = encryption.isEmpty()
            || encryption.contains(Encryption.OPEN)
            || encryption.contains(Encryption.WPA2)
            || encryption.contains(Encryption.WPA2_PERSONAL)
            || encryption.contains(Encryption.WPA2_ENTERPRISE)

    /**
     * Reads in the same order writeToParcel writes: ssid, security, then the list. The list is
     * read untyped and each element is cast to Encryption.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        ArrayList(arrayListOf<Any?>().apply {
            parcel.readList(this, Encryption::class.java.classLoader)
        }.map { it as Encryption })
    )

    /**
     * Changing this order or adding a field needs the same change in the Parcel constructor, or
     * the values are read back into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ssid)
        parcel.writeString(security)
        parcel.writeList(encryption)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ApInfo> {
        override fun createFromParcel(parcel: Parcel): ApInfo {
            return ApInfo(parcel)
        }

        override fun newArray(size: Int): Array<ApInfo?> {
            return arrayOfNulls(size)
        }
    }
}
