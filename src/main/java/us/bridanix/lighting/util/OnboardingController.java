/*
 * Decides when to show an in-app rating prompt, using outcome flags and a toggle count kept in
 * AppPreferences and trigger and prerequisite lists kept in AppConfigHelper. Each success report
 * stores its flag and then runs showRatingPromptIfNeeded. That method needs at least one trigger
 * met and every prerequisite met, then checks the rated flag, the later count and the promptShown
 * guard before posting RatingPromptLauncher. The rated flag and the later count are also mirrored
 * into DeviceManager, and the preferences value wins. Failure reports only store a flag, which
 * some prerequisites read as a veto.
 */
package us.bridanix.lighting.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.cloud.AppConfigHelper;
import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.model.Prerequisite;
import us.bridanix.lighting.model.Trigger;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.MainNavigator;

public final class OnboardingController {
    /**
     * Set when a prompt is posted and cleared by RatingPromptCallback once the first alert is
     * answered, so a second prompt is not posted while one is pending. It is held only in memory
     * and starts false when the class loads.
     */
    private static boolean promptShown;
    public static final OnboardingController INSTANCE = new OnboardingController();

    private OnboardingController() {
    }

    private final List<Trigger> getTriggers() {
        return AppConfigHelper.instance.getTriggers();
    }

    // True when at least one configured trigger is met.
    private final boolean anyTriggerMet() {
        // Each trigger is mapped to the stored success flag it reads, and the flags are OR-ed
        // together. An empty trigger list gives false, so with no triggers configured no prompt is
        // posted.
        List<Trigger> triggers = getTriggers();
        ArrayList<Boolean> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(triggers, 10));
        for (Trigger trigger : triggers) {
            boolean met;
            switch (PrerequisiteTriggerSwitchMap.$EnumSwitchMapping$4[trigger.ordinal()]) {
                case 1:
                    met = INSTANCE.isOnBoardingSuccess();
                    break;
                case 2:
                    met = INSTANCE.isToggleDeviceSuccess();
                    break;
                case 3:
                    met = INSTANCE.isGroupCreationSuccess();
                    break;
                case 4:
                    met = INSTANCE.isSceneCreationSuccess();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            list.add(met);
        }
        boolean notEmpty = !list.isEmpty();
        boolean result = false;
        if (notEmpty) {
            Iterator<Boolean> iterator = list.iterator();
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            boolean accumulator = iterator.next();
            while (iterator.hasNext()) {
                boolean value = iterator.next();
                accumulator = accumulator || value;
            }
            result = accumulator;
        }
        return result;
    }

    public static final void reportOnBoardingFailure() {
        // Only the flag is stored and no prompt check runs, because triggers read success flags
        // only and a failure can only turn prerequisites false.
        INSTANCE.setOnBoardingFailure(true);
    }

    public static final void reportOnBoardingSuccess() {
        OnboardingController controller = INSTANCE;
        // The flag is written before the check so that this success can itself satisfy a trigger
        // or prerequisite.
        controller.setOnBoardingSuccess(true);
        controller.showRatingPromptIfNeeded();
    }

    public static final void reportGroupCreationFailure() {
        INSTANCE.setGroupCreationFailure(true);
    }

    public static final void reportGroupCreationSuccess() {
        OnboardingController controller = INSTANCE;
        controller.setGroupCreationSuccess(true);
        controller.showRatingPromptIfNeeded();
    }

    private final void openAppStore(Context context) {
        String packageName;
        if (context != null) {
            packageName = context.getPackageName();
        } else {
            packageName = null;
        }
        // A null context leaves the package name null, but then nothing is started, because both
        // launches below require a context.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
        intent.addFlags(1208483840);
        if (context != null) {
            try {
                // Any exception from this launch leads to the web fallback, while an exception
                // from the fallback launch itself is not caught and reaches the caller.
                context.startActivity(intent);
            } catch (Exception e) {
                // No store app available, fall back to the web store page.
                Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (context != null) {
                    context.startActivity(intent2);
                }
            }
        }
    }

    private final void showRatingPrompt() {
        // Hands RatingPromptLauncher to ThreadHelper.runOnUiThread; the launcher enqueues the
        // first alert and broadcasts presentAppRatingPrompt.
        ThreadHelper.runOnUiThread(RatingPromptLauncher.INSTANCE);
    }

    public static final void reportSceneCreationFailure() {
        INSTANCE.setSceneCreationFailure(true);
    }

    public static final void reportSceneCreationSuccess() {
        OnboardingController controller = INSTANCE;
        controller.setSceneCreationSuccess(true);
        controller.showRatingPromptIfNeeded();
    }

    private final void setOnBoardingFailure(boolean isError) {
        AppPreferences.instance.setPreReqOnBoardingFailure(isError);
    }

    private final void setOnBoardingSuccess(boolean success) {
        AppPreferences.instance.setPreReqOnBoardingSuccess(success);
    }

    /**
     * Writes both stores so they agree; otherwise the readers below would copy the preferences
     * value over the DeviceManager one on the next check.
     */
    private final void setUserRatedApp(boolean rated) {
        DeviceManager.INSTANCE.setHasUserRatedApp(rated);
        AppPreferences.instance.setHasUserRatedApp(rated);
    }

    private final void setGroupCreationFailure(boolean isError) {
        AppPreferences.instance.setPreReqGroupCreationFailure(isError);
    }

    private final void setGroupCreationSuccess(boolean success) {
        AppPreferences.instance.setPreReqGroupCreationSuccess(success);
    }

    private final void setRateAppLaterCount(int id) {
        DeviceManager.instance.setRateAppLaterCount(id);
        AppPreferences.instance.setRateAppLaterCount(id);
    }

    private final void setSceneCreationFailure(boolean isError) {
        AppPreferences.instance.setPreReqSceneCreationFailure(isError);
    }

    private final void setSceneCreationSuccess(boolean success) {
        AppPreferences.instance.setPreReqSceneCreationSuccess(success);
    }

    private final void setCount(int id) {
        AppPreferences.instance.setPreReqToggleDeviceCount(id);
    }

    private final void setToggleDeviceFailure(boolean isError) {
        AppPreferences.instance.setPreReqToggleDeviceFailure(isError);
    }

    /**
     * Increments the stored toggle count and rewrites the toggle success flag. A stored 4 becomes
     * 5 and the flag turns true; a stored 3 becomes 4 and the flag is written false. After
     * resetFlags zeroes the count, the next toggle turns the flag off again.
     */
    private final void recordLaunch(boolean isError) {
        setCount(getCount() + 1);
        AppPreferences.instance.setPreReqToggleDeviceSuccess(getCount() >= 5);
    }

    public static final void openAppStoreFrom(OnboardingController controller, Context context) {
        controller.openAppStore(context);
    }

    /**
     * RatingPromptCallback passes false here after the first alert is answered, so a later success
     * can post a new prompt.
     */
    public static final void setPromptShown(OnboardingController controller, boolean shown) {
        promptShown = shown;
    }

    public static final void reportToggleDeviceFailure() {
        INSTANCE.setToggleDeviceFailure(true);
    }

    /**
     * Used by both follow-up callbacks; once the flag is true, promptIfEligible posts nothing
     * until resetFlags clears it.
     */
    public static final void markUserRatedApp(OnboardingController controller, boolean rated) {
        controller.setUserRatedApp(rated);
    }

    public static final void reportToggleDeviceSuccess() {
        OnboardingController controller = INSTANCE;
        // The toggle is counted before the check, so the fifth toggle can both reach the threshold
        // and post the prompt in the same call.
        controller.recordLaunch(true);
        controller.showRatingPromptIfNeeded();
    }

    private final void promptIfEligible() {
        // The stamp check runs first so that a reset clears the rated flag and later count before
        // they are read below.
        resetIfStampChanged();
        boolean rated = hasUserRatedApp();
        int laterCount = getRateAppLaterCount();
        // Example: a user who has not rated, has a later count of 1 and has no prompt pending
        // passes; a later count of 2 or a rated user stops here. promptShown is set before posting
        // so that a report arriving before the answer cannot post a second prompt.
        if (!rated && laterCount < 2 && !promptShown) {
            promptShown = true;
            showRatingPrompt();
        }
    }

    // Clears the rating state once whenever the stored reset stamp differs.
    private final void resetIfStampChanged() {
        AppPreferences appPreferences = AppPreferences.instance;
        if (appPreferences.getUserRatingVersion() != 1612908356) {
            // Clears the rated flag, the later count and the toggle count; storing the constant
            // afterwards keeps later calls from resetting again.
            resetFlags();
            appPreferences.setUserRatingVersion(1612908356);
        }
    }

    private final boolean allDevicesReady() {
        // Each device type reports isValid and the results are AND-ed. An empty device array gives
        // false, so the prerequisite mapped here fails when there are no device types.
        BaseDevice[] devices = DeviceManager.INSTANCE.getDeviceTypes();
        ArrayList<Boolean> list = new ArrayList<>(devices.length);
        boolean result = false;
        for (BaseDevice device : devices) {
            list.add(device.isValid());
        }
        if (!list.isEmpty()) {
            Iterator<Boolean> iterator = list.iterator();
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            boolean accumulator = iterator.next();
            while (iterator.hasNext()) {
                boolean value = iterator.next();
                accumulator = accumulator && value;
            }
            result = accumulator;
        }
        return result;
    }

    private final HashSet<Prerequisite> getPrerequisiteSet() {
        // Copying into a HashSet drops duplicates before an add or remove, and the list written
        // back follows hash order rather than the configured order.
        return CollectionsKt.toHashSet(getPrerequisites());
    }

    private final HashSet<Trigger> getTriggerSet() {
        return CollectionsKt.toHashSet(getTriggers());
    }

    private final boolean isSceneCreationSuccess() {
        return AppPreferences.instance.isPreReqSceneCreationSuccess();
    }

    // Keeps the device store in sync with the preferences value.
    private final boolean hasUserRatedApp() {
        DeviceManager deviceManager = DeviceManager.instance;
        // A null or different DeviceManager value is overwritten from AppPreferences, and the
        // preferences value is returned in every case.
        Boolean stored = deviceManager.hasUserRatedApp();
        AppPreferences appPreferences = AppPreferences.instance;
        if (!Intrinsics.areEqual(appPreferences.hasUserRatedApp(), stored)) {
            deviceManager.setHasUserRatedApp(appPreferences.hasUserRatedApp());
        }
        return appPreferences.hasUserRatedApp();
    }

    private final boolean noOnBoardingFailure() {
        return !isOnBoardingFailure();
    }

    private final boolean noSceneCreationFailure() {
        return !isSceneCreationFailure();
    }

    private final boolean noToggleDeviceFailure() {
        return !isToggleDeviceFailure();
    }

    private final boolean isOnBoardingFailure() {
        return AppPreferences.instance.isPreReqOnBoardingFailure();
    }

    private final boolean isOnBoardingSuccess() {
        return AppPreferences.instance.isPreReqOnBoardingSuccess();
    }

    private final List<Prerequisite> getPrerequisites() {
        return AppConfigHelper.instance.getPrerequisites();
    }

    // True only when every configured prerequisite is met.
    private final boolean allPrerequisitesMet() {
        // An empty prerequisite list gives false here, so at least one prerequisite must be
        // configured before any prompt is posted. Example: if the list maps to noOnBoardingFailure
        // and reachedToggleThreshold, no stored failure and a count of 3 give true AND false,
        // which is false.
        List<Prerequisite> prerequisites = getPrerequisites();
        ArrayList<Boolean> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(prerequisites, 10));
        for (Prerequisite prerequisite : prerequisites) {
            boolean met;
            switch (PrerequisiteTriggerSwitchMap.$EnumSwitchMapping$0[prerequisite.ordinal()]) {
                case 1:
                    met = INSTANCE.allDevicesReady();
                    break;
                case 2:
                    met = INSTANCE.isOnBoardingSuccess();
                    break;
                case 3:
                    met = INSTANCE.noOnBoardingFailure();
                    break;
                case 4:
                    met = INSTANCE.isSceneCreationSuccess();
                    break;
                case 5:
                    met = INSTANCE.noSceneCreationFailure();
                    break;
                case 6:
                    met = INSTANCE.reachedToggleThreshold();
                    break;
                case 7:
                    met = INSTANCE.noToggleDeviceFailure();
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            list.add(met);
        }
        boolean notEmpty = !list.isEmpty();
        boolean result = false;
        if (notEmpty) {
            Iterator<Boolean> iterator = list.iterator();
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            boolean accumulator = iterator.next();
            while (iterator.hasNext()) {
                boolean value = iterator.next();
                accumulator = accumulator && value;
            }
            result = accumulator;
        }
        return result;
    }

    // Keeps the device store in sync with the preferences value.
    private final int getRateAppLaterCount() {
        DeviceManager deviceManager = DeviceManager.instance;
        Integer num = deviceManager.getRateAppLaterCount();
        AppPreferences appPreferences = AppPreferences.instance;
        int num2 = appPreferences.getRateAppLaterCount();
        // A missing DeviceManager count counts as a mismatch and is filled in from AppPreferences.
        // promptIfEligible compares the preferences count with 2.
        if (num == null || num2 != num.intValue()) {
            deviceManager.setRateAppLaterCount(appPreferences.getRateAppLaterCount());
        }
        return appPreferences.getRateAppLaterCount();
    }

    private final boolean isSceneCreationFailure() {
        return AppPreferences.instance.isPreReqSceneCreationFailure();
    }

    private final boolean isGroupCreationSuccess() {
        return AppPreferences.instance.isPreReqGroupCreationSuccess();
    }

    private final int getCount() {
        return AppPreferences.instance.getPreReqToggleDeviceCount();
    }

    private final boolean isToggleDeviceFailure() {
        return AppPreferences.instance.isPreReqToggleDeviceFailure();
    }

    private final boolean reachedToggleThreshold() {
        // Uses the same threshold of 5 as recordLaunch, but it reads the live count, while the
        // toggle success flag changes only when recordLaunch runs.
        return getCount() >= 5;
    }

    private final boolean isToggleDeviceSuccess() {
        return AppPreferences.instance.isPreReqToggleDeviceSuccess();
    }

    public final boolean hasPrerequisite(Prerequisite prereq) {
        return getPrerequisites().contains(prereq);
    }

    public final void removePrerequisite(Prerequisite prereq) {
        HashSet<Prerequisite> prerequisites = getPrerequisiteSet();
        prerequisites.remove(prereq);
        // The stored list is rebuilt from the set even when the prerequisite was absent.
        AppConfigHelper.instance.setPrerequisites(new ArrayList<>(prerequisites));
    }

    public final void removeTrigger(Trigger trigger) {
        HashSet<Trigger> triggers = getTriggerSet();
        triggers.remove(trigger);
        AppConfigHelper.instance.setTriggers(new ArrayList<>(triggers));
    }

    /**
     * Clears the rated flag and the later count in both stores and zeroes the toggle count. The
     * toggle success flag and the outcome flags are left unchanged.
     */
    public final void resetFlags() {
        setUserRatedApp(false);
        setRateAppLaterCount(0);
        setCount(0);
    }

    public final void showPendingAlert(Activity activity) {
        SyncAlert.Companion.showIfIdle(activity);
    }

    public final void showPendingAlertIn(MainNavigator view) {
        // The navigator must be an Activity; any other implementation throws ClassCastException at
        // this cast.
        showPendingAlert((Activity) view);
    }

    public final void addPrerequisite(Prerequisite prereq) {
        HashSet<Prerequisite> prerequisites = getPrerequisiteSet();
        prerequisites.add(prereq);
        AppConfigHelper.instance.setPrerequisites(new ArrayList<>(prerequisites));
    }

    public final boolean hasTrigger(Trigger trig) {
        return getTriggers().contains(trig);
    }

    public final void addTrigger(Trigger trigger) {
        HashSet<Trigger> triggers = getTriggerSet();
        triggers.add(trigger);
        AppConfigHelper.instance.setTriggers(new ArrayList<>(triggers));
    }

    public final void showRatingPromptIfNeeded() {
        // Triggers are checked first and && short-circuits, so the prerequisites, including the
        // device scan, are evaluated only after some trigger holds.
        if (anyTriggerMet() && allPrerequisitesMet()) {
            promptIfEligible();
        }
    }
}
