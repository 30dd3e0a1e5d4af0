/*
 * Holds one int array per switch site over the model enums Action, ScheduleType, BindingState,
 * ReviewMode and SceneDay, all filled once by the static initializer when the class is first used.
 * Each array is indexed by a constant's ordinal and stores that constant's case number for one
 * switch, counting from 1. Constants that are never assigned keep Java's default of 0. Because the
 * stored numbers are fixed here, reordering an enum's declarations moves the index but leaves the
 * case numbers the same.
 */
package us.bridanix.lighting.scenewizard;

import us.bridanix.lighting.model.Action;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDay;
import us.bridanix.lighting.model.ScheduleType;

// Ordinal lookup tables used by switch statements over the model enums.
public final class EnumSwitchMaps2 {
    /**
     * This array is sized in its own declaration. Java runs static field initializers and static
     * blocks in source order, so the array exists before the static block first writes ON and OFF
     * into it.
     */
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action = new int[Action.values().length];
    /**
     * Each field from here on is final with no initializer, so the static block must assign it
     * exactly once. The growing dollar suffixes only keep the names distinct, and each suffix is
     * an independent table with its own numbering.
     */
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$Action$$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$BindingState;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ReviewMode;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ReviewMode$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$SceneDay;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$$$;
    public static final int[] $SwitchMap$us$bridanix$lighting$model$BindingState$;

    static {
        // Constants are read once into locals and reused for every table that numbers them;
        // ordinal() is the declaration position, which is the index written.
        Action on = Action.ON;
        $SwitchMap$us$bridanix$lighting$model$Action[on.ordinal()] = 1;
        Action off = Action.OFF;
        $SwitchMap$us$bridanix$lighting$model$Action[off.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$Action$ = new int[Action.values().length];
        $SwitchMap$us$bridanix$lighting$model$Action$[on.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$Action$[off.ordinal()] = 2;
        // Only NO_SCHEDULE is numbered, so TIME, SUNRISE and SUNSET all read 0 in this table.
        $SwitchMap$us$bridanix$lighting$model$ScheduleType = new int[ScheduleType.values().length];
        ScheduleType noSchedule = ScheduleType.NO_SCHEDULE;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType[noSchedule.ordinal()] = 1;
        // This is the widest Action table: ON 1, OFF 2, CUSTOM 3, NONE 4; any further Action
        // constant reads 0.
        $SwitchMap$us$bridanix$lighting$model$Action$$ = new int[Action.values().length];
        $SwitchMap$us$bridanix$lighting$model$Action$$[on.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$Action$$[off.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$Action$$[Action.CUSTOM.ordinal()] = 3;
        $SwitchMap$us$bridanix$lighting$model$Action$$[Action.NONE.ordinal()] = 4;
        $SwitchMap$us$bridanix$lighting$model$Action$$$ = new int[Action.values().length];
        $SwitchMap$us$bridanix$lighting$model$Action$$$[on.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$Action$$$[off.ordinal()] = 2;
        // This table and the last Action table number only ON, as 1. OFF reads 0 in both, unlike
        // the neighbouring tables where it is 2.
        $SwitchMap$us$bridanix$lighting$model$Action$$$$ = new int[Action.values().length];
        $SwitchMap$us$bridanix$lighting$model$Action$$$$[on.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$Action$$$$$ = new int[Action.values().length];
        $SwitchMap$us$bridanix$lighting$model$Action$$$$$[on.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$Action$$$$$[off.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$Action$$$$$$ = new int[Action.values().length];
        $SwitchMap$us$bridanix$lighting$model$Action$$$$$$[on.ordinal()] = 1;
        // Numbers only START, as 1, so END reads 0 here, whereas the final BindingState table
        // gives END 2.
        $SwitchMap$us$bridanix$lighting$model$BindingState = new int[BindingState.values().length];
        BindingState start = BindingState.START;
        $SwitchMap$us$bridanix$lighting$model$BindingState[start.ordinal()] = 1;
        // TIME 1, SUNRISE 2, SUNSET 3, with NO_SCHEDULE left at 0; the next table and a later one
        // repeat this numbering.
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$ = new int[ScheduleType.values().length];
        ScheduleType time = ScheduleType.TIME;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$[time.ordinal()] = 1;
        ScheduleType sunrise = ScheduleType.SUNRISE;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$[sunrise.ordinal()] = 2;
        ScheduleType sunset = ScheduleType.SUNSET;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$[sunset.ordinal()] = 3;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[time.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[sunrise.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$[sunset.ordinal()] = 3;
        // Both ReviewMode tables number only SHADOW_REVIEW, as 1; every other mode reads 0.
        $SwitchMap$us$bridanix$lighting$model$ReviewMode = new int[ReviewMode.values().length];
        ReviewMode shadowReview = ReviewMode.SHADOW_REVIEW;
        $SwitchMap$us$bridanix$lighting$model$ReviewMode[shadowReview.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ReviewMode$ = new int[ReviewMode.values().length];
        $SwitchMap$us$bridanix$lighting$model$ReviewMode$[shadowReview.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$[noSchedule.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$[time.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$[sunrise.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$[sunset.ordinal()] = 3;
        // Four single-entry tables follow: two give SUNRISE 1 and two give SUNSET 1, each leaving
        // the other three schedule types at 0.
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$[sunrise.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$[sunset.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$[sunrise.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$$[sunset.ordinal()] = 1;
        // Days run 1 to 7 from SUNDAY to SATURDAY regardless of where each day sits in SceneDay;
        // for instance, WEDNESDAY always stores 4.
        $SwitchMap$us$bridanix$lighting$model$SceneDay = new int[SceneDay.values().length];
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.SUNDAY.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.MONDAY.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.TUESDAY.ordinal()] = 3;
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.WEDNESDAY.ordinal()] = 4;
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.THURSDAY.ordinal()] = 5;
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.FRIDAY.ordinal()] = 6;
        $SwitchMap$us$bridanix$lighting$model$SceneDay[SceneDay.SATURDAY.ordinal()] = 7;
        // Another table that numbers only NO_SCHEDULE, as 1, like the first ScheduleType table.
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$$$ = new int[ScheduleType.values().length];
        $SwitchMap$us$bridanix$lighting$model$ScheduleType$$$$$$$$$[noSchedule.ordinal()] = 1;
        // START 1 and END 2; any other BindingState constant reads 0.
        $SwitchMap$us$bridanix$lighting$model$BindingState$ = new int[BindingState.values().length];
        $SwitchMap$us$bridanix$lighting$model$BindingState$[start.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$BindingState$[BindingState.END.ordinal()] = 2;
    }
}
