/*
 * Holds four static tables that turn an AlertResult ordinal into a small case number, so a switch
 * on an int can branch on the alert choice. Each table has one slot per AlertResult constant.
 * Constants a table does not list keep 0, which matches no case and falls to a switch's default
 * branch.
 */
package us.bridanix.lighting.onboarding;

import us.bridanix.lighting.dialog.SyncAlert.AlertResult;

public final class EnumSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[AlertResult.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        // Table 0 covers only YES and NO; CANCEL, NONE and LINK stay 0 here.
        $EnumSwitchMapping$0[AlertResult.YES.ordinal()] = 1;
        $EnumSwitchMapping$0[AlertResult.NO.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[AlertResult.values().length];
        $EnumSwitchMapping$1[AlertResult.NO.ordinal()] = 1;
        $EnumSwitchMapping$1[AlertResult.CANCEL.ordinal()] = 2;
        $EnumSwitchMapping$1[AlertResult.YES.ordinal()] = 3;
        $EnumSwitchMapping$1[AlertResult.NONE.ordinal()] = 4;
        $EnumSwitchMapping$2 = new int[AlertResult.values().length];
        $EnumSwitchMapping$2[AlertResult.NO.ordinal()] = 1;
        $EnumSwitchMapping$2[AlertResult.LINK.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[AlertResult.values().length];
        $EnumSwitchMapping$3[AlertResult.LINK.ordinal()] = 1;
        $EnumSwitchMapping$3[AlertResult.NO.ordinal()] = 2;
    }
}
