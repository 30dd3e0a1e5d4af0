/*
 * Parcelable step of an instruction sequence, made of five integer fields.
 */
package us.bridanix.lighting.model

import android.os.Parcel
import android.os.Parcelable

data class Instruction(
    val title: Int = 0,
    val step: Int = 0,
    val numberOfSteps: Int = 0,
    val instructions: Int = 0,
    var image: Int = 0) : Parcelable {

  /**
   * Reads the five ints in the same order writeToParcel writes them, so adding or reordering a
   * field must change both.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(title)
    dest.writeInt(step)
    dest.writeInt(numberOfSteps)
    dest.writeInt(instructions)
    dest.writeInt(image)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Instruction> {
    override fun createFromParcel(parcel: Parcel): Instruction {
      return Instruction(parcel)
    }

    override fun newArray(size: Int): Array<Instruction?> {
      return arrayOfNulls(size)
    }
  }
}
