/*
 * Handles the answer to the first rating alert and chooses the follow-up. The first mapped result
 * enqueues an alert with the SegmentedC title, answered by RateAppPromptCallback. The second
 * enqueues one with the SegmentedB title, answered by SupportPromptCallback. Each follow-up is
 * announced with a presentAppRatingPrompt local broadcast, and the pending-prompt flag is cleared
 * at the end.
 */
package us.bridanix.lighting.util;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import us.bridanix.ambient.R;
import us.bridanix.lighting.dialog.SyncAlert;

final class RatingPromptCallback extends Lambda implements Function2 {
    public static final RatingPromptCallback INSTANCE = new RatingPromptCallback();

    RatingPromptCallback() {
        super(2);
    }

    public final void onPromptResult(SyncAlert.AlertResult result, Context context) {
        if (result != null) {
            SyncAlert syncAlert;
            Intent intent;
            int i = PrerequisiteTriggerSwitchMap.$EnumSwitchMapping$1[result.ordinal()];
            if (i == 1) {
                // Both follow-ups share the empty-message resource, the OkSure and NoThanks
                // buttons and the information icon; only the title and the answer handler differ.
                syncAlert = new SyncAlert(R.string.rateAppPromptEmpty, R.string.rateAppPromptTitleSegmentedC, R.string.rateAppPromptOkSure, R.string.rateAppPromptNoThanks, 0, 0, R.string.amb_icon_information_solid);
                SyncAlert.Companion.enqueue(syncAlert, RateAppPromptCallback.INSTANCE);
                intent = new Intent("presentAppRatingPrompt");
                LocalBroadcastHelper.sendLocalBroadcast$default(intent, null, null, 6, null);
            } else if (i == 2) {
                syncAlert = new SyncAlert(R.string.rateAppPromptEmpty, R.string.rateAppPromptTitleSegmentedB, R.string.rateAppPromptOkSure, R.string.rateAppPromptNoThanks, 0, 0, R.string.amb_icon_information_solid);
                SyncAlert.Companion.enqueue(syncAlert, SupportPromptCallback.INSTANCE);
                intent = new Intent("presentAppRatingPrompt");
                LocalBroadcastHelper.sendLocalBroadcast$default(intent, null, null, 6, null);
            }
        }
        // This also runs for null and unmapped results, so a dismissed alert does not leave later
        // prompts blocked; the follow-up alerts leave the flag unset.
        OnboardingController.setPromptShown(OnboardingController.INSTANCE, false);
    }

    @Override
    public Object invoke(Object result, Object context) {
        onPromptResult((SyncAlert.AlertResult) result, (Context) context);
        return Unit.INSTANCE;
    }
}
