/*
 * Builds eight lookup tables, indexed by enum ordinal, that translate ScheduleType and ReviewMode
 * values into case numbers; any constant a table leaves unassigned reads 0. The tables differ in
 * which constants they cover and in the order they number them, so a value's number depends on the
 * table it is read from. All of them are filled when the class initializes.
 */
package us.bridanix.lighting.scenewizard;

import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.ScheduleType;

/**
 * Switch maps for ScheduleType and ReviewMode
 */
public final class ScheduleTypeSwitchMaps {
   /**
    * Covers all four schedule types: TIME 1, SUNRISE 2, SUNSET 3, NO_SCHEDULE 4.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType = new int[ScheduleType.values().length];
   /**
    * Covers only the three timed types, numbered SUNRISE 1, SUNSET 2, TIME 3; NO_SCHEDULE reads 0.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$;
   /**
    * Numbers EDIT 1, SHADOW_REVIEW 2, REVIEW 3.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ReviewMode;
   /**
    * Numbers EDIT 1, REVIEW 2, SHADOW_REVIEW 3, the same order as ScheduleActionSwitchMaps uses.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ReviewMode$;
   /**
    * Same numbering as the first ScheduleType table, all four types included.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$;
   /**
    * Like the first table but without NO_SCHEDULE, which therefore reads 0.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$;
   /**
    * Same three entries as the previous table.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$;
   /**
    * Maps only SUNRISE to 1 and SUNSET to 2; TIME and NO_SCHEDULE read 0.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$;

   static {
      ScheduleType time = ScheduleType.TIME;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType[time.ordinal()] = 1;
      ScheduleType sunrise = ScheduleType.SUNRISE;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType[sunrise.ordinal()] = 2;
      ScheduleType sunset = ScheduleType.SUNSET;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType[sunset.ordinal()] = 3;
      ScheduleType noSchedule = ScheduleType.NO_SCHEDULE;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType[noSchedule.ordinal()] = 4;
      // Each table after the first is sized by values().length, so every ordinal is a valid index.
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$ = new int[ScheduleType.values().length];
      // Example: SUNRISE reads 1 here but 2 in the first table, so each lookup must use its own
      // table.
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[sunrise.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[sunset.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[time.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode = new int[ReviewMode.values().length];
      ReviewMode edit = ReviewMode.EDIT;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode[edit.ordinal()] = 1;
      ReviewMode shadowReview = ReviewMode.SHADOW_REVIEW;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode[shadowReview.ordinal()] = 2;
      ReviewMode review = ReviewMode.REVIEW;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode[review.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode$ = new int[ReviewMode.values().length];
      $SwitchMap$us$bridanix$lighting$model$ReviewMode$[edit.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode$[review.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode$[shadowReview.ordinal()] = 3;
      // From here on, TIME, SUNRISE and SUNSET keep 1, 2 and 3 wherever they appear, except in the
      // last table.
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$ = new int[ScheduleType.values().length];
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[time.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[sunrise.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[sunset.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[noSchedule.ordinal()] = 4;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$ = new int[ScheduleType.values().length];
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$[time.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$[sunrise.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$[sunset.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$ = new int[ScheduleType.values().length];
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$[time.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$[sunrise.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$[sunset.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$ = new int[ScheduleType.values().length];
      // SUNRISE and SUNSET shift down to 1 and 2 because TIME is left out of this table.
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$[sunrise.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$[sunset.ordinal()] = 2;
   }
}
