/*
 * Builds the first rating alert with the Yes and NotReally button strings and queues it with
 * RatingPromptCallback as its answer handler. It then announces the alert with a
 * presentAppRatingPrompt local broadcast.
 */
package us.bridanix.lighting.util;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.ambient.R;
import us.bridanix.lighting.dialog.SyncAlert;

final class RatingPromptLauncher extends Lambda implements Function0 {
    public static final RatingPromptLauncher INSTANCE = new RatingPromptLauncher();

    RatingPromptLauncher() {
        super(0);
    }

    @Override
    public Object invoke() {
        showPrompt();
        return Unit.INSTANCE;
    }

    public final void showPrompt() {
        SyncAlert syncAlert = new SyncAlert(R.string.rateAppPromptEmpty, R.string.rateAppPromptTitleSegmented, R.string.rateAppPromptYes, R.string.rateAppPromptNotReally, 0, 0, R.string.amb_icon_information_solid);
        SyncAlert.Companion.enqueue(syncAlert, RatingPromptCallback.INSTANCE);
        // Mask 6 makes the helper use the application companion and its LocalBroadcastManager.
        LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("presentAppRatingPrompt"), null, null, 6, null);
    }
}
