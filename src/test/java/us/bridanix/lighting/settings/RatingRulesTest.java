package us.bridanix.lighting.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;

import us.bridanix.lighting.AppProcess;
import us.bridanix.lighting.cloud.AppConfigHelper;
import us.bridanix.lighting.model.AppConfig;
import us.bridanix.lighting.util.OnboardingController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** When the rating prompt comes: a configured trigger met, every configured prerequisite met, none pending. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RatingRulesTest {
    private int prompts;

    @Before
    public void freshApp() {
        AppProcess.restart();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prompts++;
            }
        }, new IntentFilter("presentAppRatingPrompt"));
    }

    /** The cloud's app config with these prerequisite and trigger indexes. */
    private static void rules(List<Integer> prerequisites, List<Integer> triggers) {
        AppConfigHelper.setConfig(AppConfigHelper.instance, new AppConfig(true, null, null, prerequisites, triggers));
        AppConfigHelper.setLoaded(AppConfigHelper.instance, true);
    }

    private int promptsAfter(Runnable report, int times) {
        for (int i = 0; i < times; i++) {
            report.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return prompts;
    }

    @Test
    public void promptNeedsAMetTriggerAndEveryPrerequisite() {
        // 5 successful toggles and no failed one; trigger: a device toggled (5 successes)
        rules(Arrays.asList(5, 6), Arrays.asList(2));
        assertEquals(0, promptsAfter(OnboardingController::reportToggleDeviceSuccess, 4));
        assertEquals(1, promptsAfter(OnboardingController::reportToggleDeviceSuccess, 1));
        // one prompt at a time: met again while the first one is pending
        assertEquals(1, promptsAfter(OnboardingController::reportToggleDeviceSuccess, 5));
        OnboardingController.setPromptShown(OnboardingController.INSTANCE, false);
        // a failed toggle breaks "no failed device control"
        OnboardingController.reportToggleDeviceFailure();
        assertEquals(1, promptsAfter(OnboardingController::reportToggleDeviceSuccess, 1));

        // scene rules read the scene reports, not the group ones; triggers: scene or group created
        rules(Arrays.asList(3, 4), Arrays.asList(0, 1));
        assertEquals(1, promptsAfter(OnboardingController::reportGroupCreationSuccess, 1));
        assertEquals(2, promptsAfter(OnboardingController::reportSceneCreationSuccess, 1));
        OnboardingController.setPromptShown(OnboardingController.INSTANCE, false);
        OnboardingController.reportSceneCreationFailure();
        assertEquals(2, promptsAfter(OnboardingController::reportSceneCreationSuccess, 1));

        // no prerequisite configured: never; no trigger configured: never
        rules(Arrays.<Integer>asList(), Arrays.asList(1));
        assertEquals(2, promptsAfter(OnboardingController::reportGroupCreationSuccess, 1));
        rules(Arrays.asList(1), Arrays.<Integer>asList());
        assertEquals(2, promptsAfter(OnboardingController::reportOnBoardingSuccess, 1));
    }
}
