package us.bridanix.lighting.onboarding;

import us.bridanix.lighting.util.DialogHelper.Prompt.Answer;

/**
 * Lookup tables indexed by Answer.ordinal(); each holds the case number a switch uses for that
 * answer. Answers not listed stay 0 and match no numbered case.
 */
public final class EnumSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Answer.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        $EnumSwitchMapping$0[Answer.YES.ordinal()] = 1;
        $EnumSwitchMapping$0[Answer.NO.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[Answer.values().length];
        $EnumSwitchMapping$1[Answer.NO.ordinal()] = 1;
        $EnumSwitchMapping$1[Answer.CANCEL.ordinal()] = 2;
        $EnumSwitchMapping$1[Answer.YES.ordinal()] = 3;
        $EnumSwitchMapping$1[Answer.NONE.ordinal()] = 4;
        $EnumSwitchMapping$2 = new int[Answer.values().length];
        $EnumSwitchMapping$2[Answer.NO.ordinal()] = 1;
        $EnumSwitchMapping$2[Answer.LINK.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[Answer.values().length];
        $EnumSwitchMapping$3[Answer.LINK.ordinal()] = 1;
        $EnumSwitchMapping$3[Answer.NO.ordinal()] = 2;
    }
}
