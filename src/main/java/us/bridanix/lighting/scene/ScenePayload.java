/*
 * Carries the editable body of a scene: plant id, name, device ids, device entries, two schedules,
 * binding key and state, a disable flag and an icon, each mapped to a Gson JSON key. The setters
 * for device ids and device entries store sorted lists, by natural string order and by module id,
 * so that list order, and with it equals, does not depend on the caller's order. The constructors
 * store lists as given. copy builds a duplicate, copying device entries and schedules through
 * their own copy methods.
 */
package us.bridanix.lighting.scene;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.SceneIcon;

public final class ScenePayload {
   @SerializedName("plantId")
   private String plantId;
   @SerializedName("name")
   private String name;
   /**
    * Kept sorted only when assigned through setDeviceIds; the constructors store whatever list
    * they are given.
    */
   @SerializedName("deviceIds")
   private List<String> deviceIds;
   /**
    * May be null; setSceneDevices and copy keep it ordered by module id.
    */
   @SerializedName("sceneDevices")
   private List<SceneDeviceModel> sceneDevices;
   @SerializedName("disabledSchedule")
   private ScheduleModel disabledSchedule;
   @SerializedName("bindingKey")
   private String bindingKey;
   @SerializedName("bindingState")
   private BindingState bindingState;
   @SerializedName("schedule")
   private ScheduleModel schedule;
   /**
    * Serialized as disableSchedule, a key distinct from disabledSchedule above; the two JSON names
    * differ by one letter.
    */
   @SerializedName("disableSchedule")
   private boolean disableSchedule;
   @SerializedName("icon")
   private SceneIcon icon;

   /**
    * Builds an empty payload with blank strings, empty lists, no schedules and no binding state.
    * Mask 512 sets only the icon bit, so the null icon argument becomes SceneIcon.DEFAULT_SCENE
    * while the other explicit arguments pass through unchanged.
    */
   public ScenePayload() {
      this("", "", CollectionsKt.emptyList(), CollectionsKt.emptyList(), (ScheduleModel)null, "", (BindingState)null, (ScheduleModel)null, false, (SceneIcon)null, 512, (DefaultConstructorMarker)null);
   }

   /**
    * Rejects a null plantId, name or deviceIds; every other argument, including sceneDevices, may
    * be null. Lists are stored as given, without sorting.
    */
   public ScenePayload(String plantId, String name, List<String> deviceIds, List<SceneDeviceModel> sceneDevices, ScheduleModel disabledSchedule, String bindingKey, BindingState bindingState, ScheduleModel schedule, boolean disableSchedule, SceneIcon icon) {
      Intrinsics.checkNotNullParameter(plantId, "plantId");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(deviceIds, "mDeviceIds");
      this.plantId = plantId;
      this.name = name;
      this.deviceIds = deviceIds;
      this.sceneDevices = sceneDevices;
      this.disabledSchedule = disabledSchedule;
      this.bindingKey = bindingKey;
      this.bindingState = bindingState;
      this.schedule = schedule;
      this.disableSchedule = disableSchedule;
      this.icon = icon;
   }

   // Applies the default values of the parameters selected by the mask
   public ScenePayload(String plantId, String name, List deviceIds, List sceneDevices, ScheduleModel disabledSchedule, String bindingKey, BindingState bindingState, ScheduleModel schedule, boolean disableSchedule, SceneIcon icon, int mask, DefaultConstructorMarker marker) {
      // Each bit defaults one argument: 32 sets the binding key to the empty string, 64 the
      // binding state to null, 256 the flag to false and 512 the icon to DEFAULT_SCENE; for
      // example, mask 96 would default both binding fields.
      this(plantId, name, deviceIds, sceneDevices, disabledSchedule, (mask & 32) != 0 ? "" : bindingKey, (mask & 64) != 0 ? null : bindingState, schedule, (mask & 256) != 0 ? false : disableSchedule, (mask & 512) != 0 ? SceneIcon.DEFAULT_SCENE : icon);
   }

   public final String getBindingKey() {
      return this.bindingKey;
   }

   public final BindingState getBindingState() {
      return this.bindingState;
   }

   /**
    * Builds an independent payload with new lists for the device ids and device entries and copies
    * of each entry and schedule, keeping the same plant id, name, binding key, binding state and
    * icon references.
    */
   public final ScenePayload copy() {
      // toList snapshots the ids, which are then copied into a new ArrayList sized to the
      // snapshot.
      Iterable<String> idsSnapshot = CollectionsKt.toList(this.getDeviceIds());
      ArrayList<String> copiedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(idsSnapshot, 10));
      for (String deviceId : idsSnapshot) {
         copiedIds.add(deviceId);
      }

      // Scene devices are copied in module id order
      List<SceneDeviceModel> devices = this.getSceneDevices();
      List<SceneDeviceModel> sortedDevices;
      ArrayList<SceneDeviceModel> copiedDevices;
      // Sorting happens here even when the source list was not sorted, so a copy can differ from
      // its source in order and therefore in equality; sortedWith is stable, so devices sharing a
      // module id keep their relative order.
      if (devices != null && (sortedDevices = CollectionsKt.sortedWith(devices, new ModuleIdComparator<>())) != null) {
         copiedDevices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedDevices, 10));
         for (SceneDeviceModel device : sortedDevices) {
            // Each device copy also resets its device id to the empty string.
            copiedDevices.add(device.copy());
         }
      } else {
         // A null device list stays null in the copy rather than becoming empty.
         copiedDevices = null;
      }

      ScheduleModel currentDisabledSchedule = this.disabledSchedule;
      ScheduleModel currentSchedule = this.schedule;
      return new ScenePayload(this.plantId, this.name, copiedIds, copiedDevices, currentDisabledSchedule != null ? currentDisabledSchedule.copy() : null, this.bindingKey, this.bindingState, currentSchedule != null ? currentSchedule.copy() : null, this.disableSchedule, this.icon);
   }

   public final List<String> getDeviceIds() {
      return this.deviceIds;
   }

   public final boolean isDisableSchedule() {
      return this.disableSchedule;
   }

   /**
    * Returns the same flag as isDisableSchedule.
    */
   public final boolean getDisableSchedule() {
      return this.disableSchedule;
   }

   /**
    * Compares all ten fields, and list equality depends on order, so payloads holding the same ids
    * in a different order are unequal unless both lists went through the sorting setters.
    */
   public boolean equals(Object other) {
      boolean result;
      if (this != other) {
         matched: {
            if (other instanceof ScenePayload) {
               ScenePayload payload = (ScenePayload)other;
               if (Intrinsics.areEqual(this.plantId, payload.plantId) && Intrinsics.areEqual(this.name, payload.name) && Intrinsics.areEqual(this.deviceIds, payload.deviceIds) && Intrinsics.areEqual(this.sceneDevices, payload.sceneDevices) && Intrinsics.areEqual(this.disabledSchedule, payload.disabledSchedule) && Intrinsics.areEqual(this.bindingKey, payload.bindingKey) && Intrinsics.areEqual(this.bindingState, payload.bindingState) && Intrinsics.areEqual(this.schedule, payload.schedule) && this.disableSchedule == payload.disableSchedule && Intrinsics.areEqual(this.icon, payload.icon)) {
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

   public final ScheduleModel getDisabledSchedule() {
      return this.disabledSchedule;
   }

   public final SceneIcon getIcon() {
      return this.icon;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Combines the ten fields in equals' order with multiplier 31; a null field adds 0, and the
    * disable flag adds 1 when true.
    */
   public int hashCode() {
      String text = this.plantId;
      int fieldHash;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      int result = fieldHash * 31;
      text = this.name;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      List<?> list = this.deviceIds;
      if (list != null) {
         fieldHash = list.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      list = this.sceneDevices;
      if (list != null) {
         fieldHash = list.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      ScheduleModel scheduleModel = this.disabledSchedule;
      if (scheduleModel != null) {
         fieldHash = scheduleModel.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.bindingKey;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      BindingState currentBindingState = this.bindingState;
      if (currentBindingState != null) {
         fieldHash = currentBindingState.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      scheduleModel = this.schedule;
      if (scheduleModel != null) {
         fieldHash = scheduleModel.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      int disableFlag;
      if (this.disableSchedule) {
         disableFlag = 1;
      } else {
         disableFlag = 0;
      }

      result = (result + disableFlag) * 31;
      SceneIcon currentIcon = this.icon;
      if (currentIcon != null) {
         fieldHash = currentIcon.hashCode();
      } else {
         fieldHash = 0;
      }

      return result + fieldHash;
   }

   public final String getPlantId() {
      return this.plantId;
   }

   public final List<SceneDeviceModel> getSceneDevices() {
      return this.sceneDevices;
   }

   public final ScheduleModel getSchedule() {
      return this.schedule;
   }

   public final void setBindingKey(String bindingKey) {
      this.bindingKey = bindingKey;
   }

   public final void setBindingState(BindingState bindingState) {
      this.bindingState = bindingState;
   }

   /**
    * Stores a new sorted list rather than the caller's list, so later changes to the argument do
    * not reach this payload; for example, [b, a] is stored as [a, b].
    */
   public final void setDeviceIds(List<String> value) {
      Intrinsics.checkNotNullParameter(value, "value");
      this.deviceIds = CollectionsKt.sortedWith(value, new DeviceIdComparator<>());
   }

   public final void setDisableSchedule(boolean disableSchedule) {
      this.disableSchedule = disableSchedule;
   }

   public final void setDisabledSchedule(ScheduleModel disabledSchedule) {
      this.disabledSchedule = disabledSchedule;
   }

   public final void setIcon(SceneIcon icon) {
      this.icon = icon;
   }

   /**
    * Rejects null, matching the constructor's check; setPlantId does the same.
    */
   public final void setName(String name) {
      Intrinsics.checkNotNullParameter(name, "<set-?>");
      this.name = name;
   }

   public final void setPlantId(String plantId) {
      Intrinsics.checkNotNullParameter(plantId, "<set-?>");
      this.plantId = plantId;
   }

   /**
    * Null clears the list; otherwise the entries are stored as a new list ordered by module id,
    * with null ids first. The entries themselves are the caller's objects, not copies.
    */
   public final void setSceneDevices(List<SceneDeviceModel> devices) {
      List<SceneDeviceModel> sorted;
      if (devices != null) {
         sorted = CollectionsKt.sortedWith(devices, new SceneDeviceComparator<>());
      } else {
         sorted = null;
      }

      this.sceneDevices = sorted;
   }

   public final void setSchedule(ScheduleModel schedule) {
      this.schedule = schedule;
   }

   public String toString() {
      return "ScenePayload(plantId=" + this.plantId + ", name=" + this.name + ", mDeviceIds=" + this.deviceIds + ", mSceneDeviceModels=" + this.sceneDevices + ", disabledSchedule=" + this.disabledSchedule + ", bindingKey=" + this.bindingKey + ", bindingState=" + this.bindingState + ", scheduleModel=" + this.schedule + ", disableSchedule=" + this.disableSchedule + ", icon=" + this.icon + ")";
   }
}
