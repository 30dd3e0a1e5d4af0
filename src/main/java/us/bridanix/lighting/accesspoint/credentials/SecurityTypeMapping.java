package us.bridanix.lighting.accesspoint.credentials;

import us.bridanix.lighting.dialog.SyncAlert;

public final class SecurityTypeMapping {
    /**
     * Indexed by SyncAlert.AlertResult ordinal. Only YES maps to case 1; every other result stays 0.
     */
    public static final int[] $SwitchMap$SyncAlert$Result = new int[SyncAlert.AlertResult.values().length];

    static {
        $SwitchMap$SyncAlert$Result[SyncAlert.AlertResult.YES.ordinal()] = 1;
    }
}
