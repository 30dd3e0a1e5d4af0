/*
 * Handles the answer to the follow-up alert with the SegmentedB title. The first mapped result
 * broadcasts showCustomerSupport locally and then marks the app rated. The second only marks it
 * rated, and null or other results do nothing.
 */
package us.bridanix.lighting.util;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.dialog.SyncAlert;

final class SupportPromptCallback extends Lambda implements Function2 {
    public static final SupportPromptCallback INSTANCE = new SupportPromptCallback();

    SupportPromptCallback() {
        super(2);
    }

    public final void onPromptResult(SyncAlert.AlertResult result, Context context) {
        if (result != null) {
            int i = PrerequisiteTriggerSwitchMap.$EnumSwitchMapping$2[result.ordinal()];
            if (i == 1) {
                // There is no return after the broadcast, so this case also reaches the rated mark
                // below.
                LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("showCustomerSupport"), null, null, 6, null);
            } else if (i != 2) {
                return;
            }
            OnboardingController.markUserRatedApp(OnboardingController.INSTANCE, true);
        }
    }

    @Override
    public Object invoke(Object result, Object context) {
        onPromptResult((SyncAlert.AlertResult) result, (Context) context);
        return Unit.INSTANCE;
    }
}
