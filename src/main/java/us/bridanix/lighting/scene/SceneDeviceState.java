/*
 * Holds a device's power state and optional level, both nullable and mutable through setters, with
 * Gson mapping them to the JSON keys state and level. Equality and hashing use both fields, and a
 * null field hashes as 0.
 */
package us.bridanix.lighting.scene;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import us.bridanix.lighting.cloud2.PowerState;

public final class SceneDeviceState {
   @SerializedName("state")
   private PowerState state;
   @SerializedName("level")
   private Integer level;

   public SceneDeviceState(PowerState state, Integer level) {
      this.state = state;
      this.level = level;
   }

   public final Integer getLevel() {
      return this.level;
   }

   public final PowerState getPowerState() {
      return this.state;
   }

   /**
    * Mutating either field changes equality and hash, so a state held in a hashed collection,
    * directly or inside a SceneDeviceModel, must not be changed there.
    */
   public final void setLevel(Integer level) {
      this.level = level;
   }

   public final void setPowerState(PowerState state) {
      this.state = state;
   }

   public boolean equals(Object other) {
      boolean result;
      if (this != other) {
         matched: {
            if (other instanceof SceneDeviceState) {
               SceneDeviceState deviceState = (SceneDeviceState)other;
               if (Intrinsics.areEqual(this.state, deviceState.state) && Intrinsics.areEqual(this.level, deviceState.level)) {
                  break matched;
               }
            }

            result = false;
            return result;
         }
      }

      result = true;
      return result;
   }

   /**
    * Example: a null power state with level 5 hashes to 0 * 31 + 5 = 5, since an Integer hashes to
    * its value.
    */
   public int hashCode() {
      PowerState currentState = this.state;
      int levelHash = 0;
      int result;
      if (currentState != null) {
         result = currentState.hashCode();
      } else {
         result = 0;
      }

      result *= 31;
      Integer currentLevel = this.level;
      if (currentLevel != null) {
         levelHash = currentLevel.hashCode();
      }

      return result + levelHash;
   }

   public String toString() {
      return "SceneDeviceState(mState=" + this.state + ", level=" + this.level + ")";
   }
}
