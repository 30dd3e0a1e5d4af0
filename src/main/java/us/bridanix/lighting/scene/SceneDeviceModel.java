/*
 * Holds one device's entry in a scene: its state, module id, MAC address, device id and action,
 * each mapped to a JSON key through Gson's SerializedName. Only the state is required at
 * construction. ScenePayload orders these entries by module id and duplicates them through copy,
 * which wraps a copied power state in a new state object. Equality and hashing cover all five
 * fields, so the module id and MAC address setters change both.
 */
package us.bridanix.lighting.scene;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.model.Action;

public final class SceneDeviceModel {
   @SerializedName("state")
   private SceneDeviceState state;
   @SerializedName("eliotModuleId")
   private String moduleId;
   @SerializedName("macAddress")
   private String macAddress;
   @SerializedName("deviceId")
   private String deviceId;
   @SerializedName("action")
   private Action action;

   public SceneDeviceModel(SceneDeviceState sceneDeviceState, String moduleId, String macAddress, String deviceId, Action action) {
      // copy reads the state without a null check, so this rejection is what keeps copy from
      // failing.
      Intrinsics.checkNotNullParameter(sceneDeviceState, "mState");
      this.state = sceneDeviceState;
      this.moduleId = moduleId;
      this.macAddress = macAddress;
      this.deviceId = deviceId;
      this.action = action;
   }

   // Applies the default values of the parameters selected by the mask
   public SceneDeviceModel(SceneDeviceState sceneDeviceState, String moduleId, String macAddress, String deviceId, Action action, int mask, DefaultConstructorMarker marker) {
      // copy passes mask 8: bit 8 is set and bit 16 is clear, so the device id becomes the empty
      // string while the given action is kept.
      this(sceneDeviceState, moduleId, macAddress, (mask & 8) != 0 ? "" : deviceId, (mask & 16) != 0 ? null : action);
   }

   /**
    * The new state holds a copied power state, or null if there was none, and the same level;
    * module id, MAC address and action are the same references, and the device id is not carried
    * over.
    */
   public final SceneDeviceModel copy() {
      PowerState powerState = this.state.getPowerState();
      return new SceneDeviceModel(new SceneDeviceState(powerState != null ? powerState.getCopy() : null, this.state.getLevel()), this.moduleId, this.macAddress, (String)null, this.action, 8, (DefaultConstructorMarker)null);
   }

   public final String getMacAddress() {
      return this.macAddress;
   }

   public final String getModuleId() {
      return this.moduleId;
   }

   public final SceneDeviceState getState() {
      return this.state;
   }

   public final void setMacAddress(String macAddress) {
      this.macAddress = macAddress;
   }

   /**
    * Null-aware over all five fields; because copy resets the device id, a copy equals its source
    * only when the source's device id is already empty.
    */
   public boolean equals(Object other) {
      boolean result;
      if (this != other) {
         matched: {
            if (other instanceof SceneDeviceModel) {
               SceneDeviceModel model = (SceneDeviceModel)other;
               if (Intrinsics.areEqual(this.state, model.state) && Intrinsics.areEqual(this.moduleId, model.moduleId) && Intrinsics.areEqual(this.macAddress, model.macAddress) && Intrinsics.areEqual(this.deviceId, model.deviceId) && Intrinsics.areEqual(this.action, model.action)) {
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
    * Changing the module id does not re-sort a ScenePayload list that already holds this model.
    */
   public final void setModuleId(String moduleId) {
      this.moduleId = moduleId;
   }

   /**
    * Folds the field hashes in equals' order with multiplier 31, counting null as 0, so equal
    * models hash alike.
    */
   public int hashCode() {
      SceneDeviceState currentState = this.state;
      int stateHash;
      if (currentState != null) {
         stateHash = currentState.hashCode();
      } else {
         stateHash = 0;
      }

      int result = stateHash * 31;
      String text = this.moduleId;
      int fieldHash;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.macAddress;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.deviceId;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      Action currentAction = this.action;
      if (currentAction != null) {
         fieldHash = currentAction.hashCode();
      } else {
         fieldHash = 0;
      }

      return result + fieldHash;
   }

   public String toString() {
      return "SceneDeviceModel(mState=" + this.state + ", moduleId=" + this.moduleId + ", macAddress=" + this.macAddress + ", artikId=" + this.deviceId + ", action=" + this.action + ")";
   }
}
