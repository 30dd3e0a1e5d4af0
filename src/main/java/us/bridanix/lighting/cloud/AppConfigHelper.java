/*
 * Loads the remote app configuration on first use and serves its firmware version, prerequisites,
 * triggers and user alert. Each getter calls getConfig, which goes through ensureLoaded: while the
 * static loaded flag is null it runs a blocking fetch via FetchAttempt, whose callbacks store the
 * config and flag through the static setters. Once loaded holds TRUE or FALSE, that value is
 * reused without fetching. The alert's show counter and last seen alert version are kept in
 * preferences, and together they limit how often the alert is offered.
 */
package us.bridanix.lighting.cloud;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import us.bridanix.lighting.model.AppConfig;
import us.bridanix.lighting.model.Prerequisite;
import us.bridanix.lighting.model.Trigger;
import us.bridanix.lighting.model.UserAlert;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.PreferenceUtils;

public final class AppConfigHelper {
    private static final String TAG = AppConfigHelper.class.getSimpleName();
    public static final AppConfigHelper instance;
    /**
     * Holds the last fetched config; null before a fetch or after a failed or bodiless one.
     */
    private static AppConfig config;
    /**
     * Null means no fetch has recorded an outcome yet, so ensureLoaded fetches; TRUE or FALSE is
     * returned as the cached result.
     */
    private static Boolean loaded;

    static {
        instance = new AppConfigHelper();
    }

    private AppConfigHelper() {
        super();
    }

    // Accessors used by the fetch callbacks
    public static final Boolean getLoaded(AppConfigHelper helper) {
        return loaded;
    }

    public static final String getTag(AppConfigHelper helper) {
        return TAG;
    }

    /**
     * Goes through ensureLoaded, so unlike getLoaded it may start a fetch when the flag is still
     * null.
     */
    public static final boolean isReady(AppConfigHelper helper) {
        return helper.ensureLoaded();
    }

    public static final void setConfig(AppConfigHelper helper, AppConfig config) {
        AppConfigHelper.config = config;
    }

    public static final void setLoaded(AppConfigHelper helper, Boolean loaded) {
        AppConfigHelper.loaded = loaded;
    }

    private final boolean ensureLoaded() {
        Boolean current = AppConfigHelper.loaded;
        // Only a null flag starts a fetch, which blocks the calling thread for up to the fetch's
        // wait; a cached FALSE is returned without retrying.
        boolean ready = current != null ? current.booleanValue() : this.fetchConfig();
        return ready;
    }

    private final boolean fetchConfig() {
        // The reference lets the attempt invoke itself again to retry
        Ref.ObjectRef fetch = new Ref.ObjectRef();
        // The reference must exist before FetchAttempt captures it, so it is seeded with the
        // placeholder and replaced on the next line.
        fetch.element = AlwaysFalse.instance;
        fetch.element = new FetchAttempt(fetch);
        // Starts at attempt 1; the result is whatever the attempt recorded before its wait ended.
        return (Boolean) ((Function1) fetch.element).invoke(1);
    }

    private final AppConfig getConfig() {
        AppConfig current = this.ensureLoaded() ? AppConfigHelper.config : null;
        return current;
    }

    private final int getShowCounter() {
        int counter = PreferenceUtils.getIntPref("user_alert_show_counter", -1, null);
        // -1 marks a missing preference, and any negative value is read as 0.
        return counter >= 0 ? counter : 0;
    }

    public final String getFirmwareVersion() {
        String version;
        AppConfig current = this.getConfig();
        if(current != null) {
            version = current.getFirmwareVersion();
        }
        else {
            version = null;
        }

        return version;
    }

    /**
     * A missing config or list is replaced by an empty list.
     */
    public final List<Prerequisite> getPrerequisites() {
        AppConfig current = this.getConfig();
        List<Prerequisite> prerequisites = current != null ? current.getPrerequisites() : null;
        if(prerequisites == null) {
            prerequisites = CollectionsKt.emptyList();
        }

        return prerequisites;
    }

    public final List<Trigger> getTriggers() {
        AppConfig current = this.getConfig();
        // Same fallback as getPrerequisites: no config or no list gives an empty list.
        List<Trigger> triggers = current != null ? current.getTriggers() : null;
        if(triggers == null) {
            triggers = CollectionsKt.emptyList();
        }

        return triggers;
    }

    /**
     * Replaces the prerequisites of the loaded config (the rate-app conditions screen edits them);
     * without a config there is nothing to change.
     */
    public final void setPrerequisites(List<Prerequisite> prerequisites) {
        AppConfig current = this.getConfig();
        if(current != null) {
            current.setPrerequisites(prerequisites);
        }
    }

    public final void setTriggers(List<Trigger> triggers) {
        AppConfig current = this.getConfig();
        if(current != null) {
            current.setTriggers(triggers);
        }
    }

    public final String getUserAlertMessage() {
        AppConfig current = this.getConfig();
        UserAlert userAlert = current != null ? current.getUserAlert() : null;
        String message = userAlert != null ? userAlert.getMessage() : null;
        // An absent config, alert or message all give an empty string.
        if(message == null) {
            message = "";
        }

        return message;
    }

    public final void incrementShowCounter() {
        // A missing counter reads as 0 through getShowCounter, so the first call stores 1.
        PreferenceUtils.setIntPref("user_alert_show_counter", this.getShowCounter() + 1, null);
    }

    /**
     * True only when the config has an alert that has not expired and, if the saved version
     * matches the alert's, the show counter is still below numberOfTimesToShow.
     */
    public final boolean isUserAlertAvailable() {
        boolean available = false;
        try {
            AppConfig current = this.getConfig();
            if(current != null) {
                UserAlert userAlert = current.getUserAlert();
                if(userAlert != null) {
                    // The date parses to the start of that day in the default time zone, so the
                    // alert counts as expired from that day onward.
                    Date expirationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(userAlert.getExpirationDate());
                    if(new Date().after(expirationDate)) {
                        return false;
                    }

                    String savedVersion = PreferenceUtils.getStringPref("user_alert_version", null);
                    // With no saved version the counter is neither checked nor reset.
                    if(savedVersion != null) {
                        AppConfig versionConfig = this.getConfig();
                        UserAlert versionAlert;
                        String version;
                        if(versionConfig != null && (versionAlert = versionConfig.getUserAlert()) != null) {
                            version = versionAlert.getVersion();
                        }
                        else {
                            version = null;
                        }

                        if(Intrinsics.areEqual(savedVersion, version)) {
                            AppConfig countConfig = this.getConfig();
                            UserAlert countAlert;
                            Integer numberOfTimesToShow;
                            if(countConfig != null && (countAlert = countConfig.getUserAlert()) != null) {
                                numberOfTimesToShow = countAlert.getNumberOfTimesToShow();
                            }
                            else {
                                numberOfTimesToShow = null;
                            }

                            // A null limit means no cap; e.g. limit 3 with counter 3 gives false,
                            // while counter 2 continues.
                            if(numberOfTimesToShow != null && Intrinsics.compare(this.getShowCounter(), numberOfTimesToShow) >= 0) {
                                return false;
                            }
                        }
                        else {
                            // A different saved version means a new alert, so counting restarts at
                            // 0.
                            this.resetShowCounter();
                        }
                    }

                    AppConfig latest = this.getConfig();
                    // Read again from the config; true whenever it still holds an alert.
                    if((latest != null ? latest.getUserAlert() : null) != null) {
                        available = true;
                    }

                    return available;
                }
            }

            return false;
        }
        catch(Exception e) {
            // A malformed or null expiration date lands here, is logged, and leaves available
            // false.
            Logger.error(AppConfigHelper.TAG, "Failed to check isUserAlertAvailable. " + e.getMessage());
        }

        return available;
    }

    private final void resetShowCounter() {
        PreferenceUtils.setIntPref("user_alert_show_counter", 0, null);
    }

    /**
     * Stores null when there is no alert, which later makes isUserAlertAvailable skip the counter
     * check.
     */
    public final void saveUserAlertVersion() {
        String version;
        AppConfig current = this.getConfig();
        UserAlert userAlert;
        if(current != null && (userAlert = current.getUserAlert()) != null) {
            version = userAlert.getVersion();
        }
        else {
            version = null;
        }

        PreferenceUtils.setStringPref("user_alert_version", version, null);
    }
}
