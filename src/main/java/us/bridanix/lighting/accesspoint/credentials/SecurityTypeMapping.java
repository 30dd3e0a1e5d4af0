package us.bridanix.lighting.accesspoint.credentials;

import us.bridanix.lighting.dialog.SyncAlert;

public final class SecurityTypeMapping {
    /**
     * Indexed by SyncAlert.Result ordinal. Only YES maps to case 1; every other result stays 0.
     */
    public static final int[] $SwitchMap$SyncAlert$Result = new int[SyncAlert.Result.values().length];

    static {
        $SwitchMap$SyncAlert$Result[SyncAlert.Result.YES.ordinal()] = 1;
    }
}
