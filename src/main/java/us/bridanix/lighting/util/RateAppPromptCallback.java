/*
 * Handles the answer to the follow-up alert that RatingPromptCallback enqueues with the SegmentedC
 * title. The first mapped result opens the app store and then marks the app rated. The second only
 * marks it rated, and null or other results change nothing.
 */
package us.bridanix.lighting.util;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.dialog.SyncAlert;

final class RateAppPromptCallback extends Lambda implements Function2 {
    public static final RateAppPromptCallback INSTANCE = new RateAppPromptCallback();

    RateAppPromptCallback() {
        super(2);
    }

    public final void onPromptResult(SyncAlert.AlertResult result, Context context) {
        if (result != null) {
            int i = PrerequisiteTriggerSwitchMap.$EnumSwitchMapping$3[result.ordinal()];
            if (i == 1) {
                OnboardingController.openAppStoreFrom(OnboardingController.INSTANCE, context);
            } else if (i != 2) {
                return;
            }
            // Both mapped cases reach this line, because the first case has no return after
            // opening the store.
            OnboardingController.markUserRatedApp(OnboardingController.INSTANCE, true);
        }
    }

    @Override
    public Object invoke(Object result, Object context) {
        onPromptResult((SyncAlert.AlertResult) result, (Context) context);
        return Unit.INSTANCE;
    }
}
