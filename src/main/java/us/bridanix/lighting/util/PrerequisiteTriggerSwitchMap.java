/*
 * Maps enum constants to small case numbers. Each static array is sized to its enum's value count
 * and filled once in the static initializer, so a switch can read table[constant.ordinal()] and
 * branch on 1, 2, ... instead of on the constant itself.
 */
package us.bridanix.lighting.util;

import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.model.Prerequisite;
import us.bridanix.lighting.model.Trigger;

/**
 * Lookup tables indexed by ordinal(); each holds the case number the rating-prompt switches use.
 * Values not listed stay 0 and match no numbered case.
 */
final class PrerequisiteTriggerSwitchMap {
    /**
     * ALL_ONLINE through NO_TOGGLE_DEVICE_FAILURES read 1 to 7, in the order assigned below.
     */
    static final int[] $EnumSwitchMapping$0 = new int[Prerequisite.values().length];
    /**
     * The three AlertResult tables get identical contents but stay separate arrays, one for each
     * dialog's switch.
     */
    static final int[] $EnumSwitchMapping$1 = new int[SyncAlert.AlertResult.values().length];
    static final int[] $EnumSwitchMapping$2 = new int[SyncAlert.AlertResult.values().length];
    static final int[] $EnumSwitchMapping$3 = new int[SyncAlert.AlertResult.values().length];
    /**
     * Sizing by values().length keeps every ordinal in range, and a constant never assigned keeps
     * slot 0.
     */
    static final int[] $EnumSwitchMapping$4 = new int[Trigger.values().length];

    static {
        $EnumSwitchMapping$0[Prerequisite.ALL_ONLINE.ordinal()] = 1;
        $EnumSwitchMapping$0[Prerequisite.SUCCESS_ON_BOARDING.ordinal()] = 2;
        $EnumSwitchMapping$0[Prerequisite.NO_ON_BOARDING_FAILURES.ordinal()] = 3;
        $EnumSwitchMapping$0[Prerequisite.SUCCESSFUL_SCENE_CREATION.ordinal()] = 4;
        $EnumSwitchMapping$0[Prerequisite.NO_SCENE_CREATION_FAILURES.ordinal()] = 5;
        $EnumSwitchMapping$0[Prerequisite.TOGGLE_DEVICE_SUCCESS_FIVE_TIMES.ordinal()] = 6;
        $EnumSwitchMapping$0[Prerequisite.NO_TOGGLE_DEVICE_FAILURES.ordinal()] = 7;
        // The three rating dialogs: YES is the positive button, NO the negative one.
        $EnumSwitchMapping$1[SyncAlert.AlertResult.YES.ordinal()] = 1;
        $EnumSwitchMapping$1[SyncAlert.AlertResult.NO.ordinal()] = 2;
        $EnumSwitchMapping$2[SyncAlert.AlertResult.YES.ordinal()] = 1;
        $EnumSwitchMapping$2[SyncAlert.AlertResult.NO.ordinal()] = 2;
        $EnumSwitchMapping$3[SyncAlert.AlertResult.YES.ordinal()] = 1;
        $EnumSwitchMapping$3[SyncAlert.AlertResult.NO.ordinal()] = 2;
        // Trigger gets cases 1 to 4; any other Trigger constant reads 0.
        $EnumSwitchMapping$4[Trigger.ON_BOARDED_DEVICE.ordinal()] = 1;
        $EnumSwitchMapping$4[Trigger.TOGGLE_DEVICE.ordinal()] = 2;
        $EnumSwitchMapping$4[Trigger.GROUP_CREATION.ordinal()] = 3;
        $EnumSwitchMapping$4[Trigger.SCENE_CREATION.ordinal()] = 4;
    }

    /**
     * Not instantiable: only the static tables are used.
     */
    private PrerequisiteTriggerSwitchMap() {
    }
}
