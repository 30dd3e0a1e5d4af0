/*
 * Builds five lookup tables that translate ScheduleType, Action and ReviewMode values into small
 * case numbers, each table indexed by an enum constant's ordinal. Any constant that a table leaves
 * unassigned reads the default 0. All tables are filled once, when the class initializes.
 */
package us.bridanix.lighting.scenewizard;

import us.bridanix.lighting.model.Action;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.ScheduleType;

/**
 * Switch maps for ScheduleType, Action and ReviewMode
 */
public final class ScheduleActionSwitchMaps {
   /**
    * Only NO_SCHEDULE is mapped, to 1; the other schedule types read 0.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType = new int[ScheduleType.values().length];
   /**
    * Filled in the static block with TIME, SUNRISE, SUNSET and NO_SCHEDULE as 1, 2, 3 and 4.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$;
   /**
    * Same four numbers as the previous table, filled separately.
    */
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$;
   public static final int[] $SwitchMap$us$bridanix$lighting$model$Action;
   public static final int[] $SwitchMap$us$bridanix$lighting$model$ReviewMode;

   static {
      // The constants are kept in locals so the later ScheduleType tables reuse them.
      ScheduleType noSchedule = ScheduleType.NO_SCHEDULE;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType[noSchedule.ordinal()] = 1;
      // Each later table is sized by values().length, so every ordinal is a valid index.
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$ = new int[ScheduleType.values().length];
      ScheduleType time = ScheduleType.TIME;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[time.ordinal()] = 1;
      ScheduleType sunrise = ScheduleType.SUNRISE;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[sunrise.ordinal()] = 2;
      ScheduleType sunset = ScheduleType.SUNSET;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[sunset.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$[noSchedule.ordinal()] = 4;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$ = new int[ScheduleType.values().length];
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[time.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[sunrise.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[sunset.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[noSchedule.ordinal()] = 4;
      $SwitchMap$us$bridanix$lighting$model$Action = new int[Action.values().length];
      // Example: Action.OFF reads 2 and CUSTOM reads 4.
      $SwitchMap$us$bridanix$lighting$model$Action[Action.ON.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$Action[Action.OFF.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$Action[Action.NONE.ordinal()] = 3;
      $SwitchMap$us$bridanix$lighting$model$Action[Action.CUSTOM.ordinal()] = 4;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode = new int[ReviewMode.values().length];
      // EDIT, REVIEW and SHADOW_REVIEW map to 1, 2 and 3 here; the ScheduleTypeSwitchMaps table of
      // the same name numbers REVIEW and SHADOW_REVIEW the other way round.
      $SwitchMap$us$bridanix$lighting$model$ReviewMode[ReviewMode.EDIT.ordinal()] = 1;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode[ReviewMode.REVIEW.ordinal()] = 2;
      $SwitchMap$us$bridanix$lighting$model$ReviewMode[ReviewMode.SHADOW_REVIEW.ordinal()] = 3;
   }
}
