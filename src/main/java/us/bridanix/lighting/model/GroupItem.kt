/*
 * Parcelable module entry of a group that holds its id, whether it is included, and a MAC address.
 */
package us.bridanix.lighting.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

data class GroupItem(var moduleId: String, var isIncluded: Boolean, var macAddress: String) : Parcelable {

  /**
   * Reads fields in the same order writeToParcel writes them (string, byte, string), so the two
   * must change together.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString() ?: "",
      parcel.readByte() != 0.toByte(),
      parcel.readString() ?: ""
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(moduleId)
    dest.writeByte(if (isIncluded) 1 else 0)
    dest.writeString(macAddress)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Equal only when all three fields match, and hashCode hashes the same fields, so the two stay
   * consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as GroupItem

    if (moduleId != other.moduleId) return false
    if (isIncluded != other.isIncluded) return false
    if (macAddress != other.macAddress) return false

    return true
  }

  override fun hashCode(): Int {
    return Objects.hash(moduleId, isIncluded, macAddress)
  }

  companion object CREATOR : Parcelable.Creator<GroupItem> {
    override fun createFromParcel(parcel: Parcel): GroupItem {
      return GroupItem(parcel)
    }

    override fun newArray(size: Int): Array<GroupItem?> {
      return arrayOfNulls(size)
    }
  }
}
