/*
 * Sends an Intent through a LocalBroadcastManager, filling in the application companion and its
 * manager when the caller passes null. The one-argument form and the mask form both pass their
 * arguments to the three-argument method, which does the sending.
 */
package us.bridanix.lighting.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import us.bridanix.lighting.Application;

public final class LocalBroadcastHelper {
    public static final LocalBroadcastHelper INSTANCE = new LocalBroadcastHelper();

    private LocalBroadcastHelper() {
    }

    /**
     * A null companion falls back to Application.Companion, and a null manager is looked up from
     * that companion's context. The result is the manager's own answer, which is true when at
     * least one receiver matched.
     */
    public static final boolean sendLocalBroadcast(Intent intent, Application.Companion companion, LocalBroadcastManager localBroadcastManager) {
        if (companion == null) {
            companion = Application.Companion;
        }
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(companion.getContext());
        }
        return localBroadcastManager.sendBroadcast(intent);
    }

    /** With the application companion and its LocalBroadcastManager. */
    public static final boolean sendLocalBroadcast(Intent intent) {
        return sendLocalBroadcast(intent, null, null);
    }

    // Bit 2 and bit 4 of the mask select the default for the companion and the manager.
    public static boolean sendLocalBroadcast$default(Intent intent, Application.Companion companion, LocalBroadcastManager localBroadcastManager, int mask, Object marker) {
        // Callers in this package pass mask 6: 6 & 2 and 6 & 4 are both non-zero, so both defaults
        // are taken.
        return sendLocalBroadcast(intent, (mask & 2) != 0 ? null : companion, (mask & 4) != 0 ? null : localBroadcastManager);
    }
}
