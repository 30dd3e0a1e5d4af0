/*
 * A single lookup table gives each ScheduleType a fixed case number by ordinal: TIME 1, SUNRISE 2,
 * SUNSET 3, NO_SCHEDULE 4.
 */
package us.bridanix.lighting.scenewizard;

import us.bridanix.lighting.model.ScheduleType;

// Ordinal lookup table used by switch statements over ScheduleType.
public final class ScheduleTypeOrdinals {
    /**
     * The table is sized to the constant count, so every ordinal is in range; a constant added
     * later reads 0 until it is given a number.
     */
    public static final int[] $SwitchMap$us$bridanix$lighting$model$ScheduleType = new int[ScheduleType.values().length];

    static {
        $SwitchMap$us$bridanix$lighting$model$ScheduleType[ScheduleType.TIME.ordinal()] = 1;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType[ScheduleType.SUNRISE.ordinal()] = 2;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType[ScheduleType.SUNSET.ordinal()] = 3;
        $SwitchMap$us$bridanix$lighting$model$ScheduleType[ScheduleType.NO_SCHEDULE.ordinal()] = 4;
    }
}
