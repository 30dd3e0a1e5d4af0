/*
 * Describes one schedule: an action and level, a type string, trigger time and offset, location,
 * timezone and a days list, each under a Gson key and each nullable. getType and setType translate
 * between the stored type and trigger time strings and the ScheduleType enum, folding sunrise and
 * sunset into a solar type. setDays normalizes the days text into sorted order. Equality and
 * hashing cover all eight fields.
 */
package us.bridanix.lighting.scene;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

import us.bridanix.lighting.model.ScheduleType;

public final class ScheduleModel {
   @SerializedName("action")
   private String action;
   @SerializedName("level")
   private Integer level;
   @SerializedName("type")
   private String type;
   @SerializedName("triggerTime")
   private String triggerTime;
   @SerializedName("location")
   private String location;
   @SerializedName("timezone")
   private String timezone;
   @SerializedName("days")
   private String days;
   @SerializedName("triggerOffset")
   private String triggerOffset;

   /**
    * Defaults to no action, level or type; an empty trigger time, location and timezone; days set
    * to the five-entry list 1,2,3,4,5; and no trigger offset. The constructor assigns days
    * directly, bypassing the sorting in setDays.
    */
   public ScheduleModel() {
      this(null, null, null, "", "", "", "1,2,3,4,5", null);
   }

   public ScheduleModel(String action, Integer level, String type, String triggerTime, String location, String timezone, String days, String triggerOffset) {
      this.action = action;
      this.level = level;
      this.type = type;
      this.triggerTime = triggerTime;
      this.location = location;
      this.timezone = timezone;
      this.days = days;
      this.triggerOffset = triggerOffset;
   }

   public final String getAction() {
      return this.action;
   }

   /**
    * Every field is a String or an Integer, both immutable, so passing them straight through
    * yields an independent copy.
    */
   public final ScheduleModel copy() {
      return new ScheduleModel(this.action, this.level, this.type, this.triggerTime, this.location, this.timezone, this.getDays(), this.triggerOffset);
   }

   public final String getDays() {
      return this.days;
   }

   public final Integer getLevel() {
      return this.level;
   }

   public final String getTriggerOffset() {
      return this.triggerOffset;
   }

   public boolean equals(Object other) {
      boolean result;
      if (this != other) {
         matched: {
            if (other instanceof ScheduleModel) {
               ScheduleModel model = (ScheduleModel)other;
               if (Intrinsics.areEqual(this.action, model.action) && Intrinsics.areEqual(this.level, model.level) && Intrinsics.areEqual(this.type, model.type) && Intrinsics.areEqual(this.triggerTime, model.triggerTime) && Intrinsics.areEqual(this.location, model.location) && Intrinsics.areEqual(this.timezone, model.timezone) && Intrinsics.areEqual(this.days, model.days) && Intrinsics.areEqual(this.triggerOffset, model.triggerOffset)) {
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

   public final String getTriggerTime() {
      return this.triggerTime;
   }

   /**
    * Checks the type string first: a match with TIME's serialized name yields TIME, the literal
    * solar defers to the trigger time, and any other value, including null, yields NO_SCHEDULE.
    */
   public final ScheduleType getType() {
      ScheduleType scheduleType;
      String currentType = this.type;
      if (Intrinsics.areEqual(currentType, ScheduleType.TIME.getSerializedName())) {
         scheduleType = ScheduleType.TIME;
      } else if (Intrinsics.areEqual(currentType, "solar")) {
         // Solar schedules store the sun event in the trigger time
         if (Intrinsics.areEqual(this.triggerTime, ScheduleType.SUNRISE.getSerializedName())) {
            scheduleType = ScheduleType.SUNRISE;
         } else if (Intrinsics.areEqual(this.triggerTime, ScheduleType.SUNSET.getSerializedName())) {
            scheduleType = ScheduleType.SUNSET;
         } else {
            // A solar type whose trigger time matches neither sun event also falls back to
            // NO_SCHEDULE.
            scheduleType = ScheduleType.NO_SCHEDULE;
         }
      } else {
         scheduleType = ScheduleType.NO_SCHEDULE;
      }

      return scheduleType;
   }

   public final void setAction(String action) {
      this.action = action;
   }

   /**
    * Combines the eight fields in equals' order with multiplier 31, treating null as 0.
    */
   public int hashCode() {
      String text = this.action;
      int offsetHash = 0;
      int result;
      if (text != null) {
         result = text.hashCode();
      } else {
         result = 0;
      }

      result *= 31;
      Integer currentLevel = this.level;
      int fieldHash;
      if (currentLevel != null) {
         fieldHash = currentLevel.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.type;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.triggerTime;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.location;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.timezone;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.days;
      if (text != null) {
         fieldHash = text.hashCode();
      } else {
         fieldHash = 0;
      }

      result = (result + fieldHash) * 31;
      text = this.triggerOffset;
      if (text != null) {
         offsetHash = text.hashCode();
      }

      return result + offsetHash;
   }

   /**
    * Splits on commas, sorts the pieces as plain strings and rejoins them with commas, without
    * trimming. For example, 5,1,3 becomes 1,3,5, while "1, 2" becomes " 2,1" because a space sorts
    * before digits. Null stores null.
    */
   public final void setDays(String daysSet) {
      List<String> parts;
      List<String> sortedParts;
      String joined;
      // Days are stored sorted and comma separated
      if (daysSet != null && (parts = StringsKt.split(daysSet, new String[]{","}, false, 0)) != null
            && (sortedParts = CollectionsKt.sortedWith(parts, new DaysComparator<>())) != null) {
         // A limit of -1 disables truncation, so the ellipsis argument never applies and every
         // piece is kept.
         joined = CollectionsKt.joinToString(sortedParts, ",", "", "", -1, "...", null);
      } else {
         joined = null;
      }

      if (!Intrinsics.areEqual(this.days, joined)) {
         this.days = joined;
      }
   }

   public final void setLevel(Integer level) {
      this.level = level;
   }

   public final String getLocation() {
      return this.location;
   }

   public final String getTimezone() {
      return this.timezone;
   }

   public final void setLocation(String location) {
      this.location = location;
   }

   public final void setTimezone(String timezone) {
      this.timezone = timezone;
   }

   public final void setTriggerOffset(String triggerOffset) {
      this.triggerOffset = triggerOffset;
   }

   public final void setTriggerTime(String triggerTime) {
      this.triggerTime = triggerTime;
   }

   /**
    * Sunrise and sunset store their own serialized name as the trigger time and the literal solar
    * as the type, keeping any trigger offset. Every other value, including null, clears the
    * trigger offset and stores its serialized name, or null, as the type.
    */
   public final void setType(ScheduleType typeSet) {
      String serializedType = null;
      // The null guard comes before the switch because switching on a null enum throws
      // NullPointerException.
      if (typeSet != null) {
         switch (typeSet) {
         case SUNRISE:
         case SUNSET:
            // This lets getType return the same sun event afterwards, since getType reads the sun
            // event back from the trigger time.
            this.triggerTime = typeSet.getSerializedName();
            serializedType = "solar";
            this.type = serializedType;
            return;
         default:
            break;
         }
      }

      // TIME keeps its existing trigger time; only the offset is dropped.
      this.triggerOffset = null;
      if (typeSet != null) {
         serializedType = typeSet.getSerializedName();
      }

      this.type = serializedType;
   }

   public String toString() {
      return "ScheduleModel(action=" + this.action + ", level=" + this.level + ", mType=" + this.type + ", triggerTime=" + this.triggerTime + ", location=" + this.location + ", timezone=" + this.timezone + ", mDays=" + this.days + ", triggerOffset=" + this.triggerOffset + ")";
   }
}
