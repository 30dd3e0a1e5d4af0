/*
 * Reads and writes the app's stored settings through PreferenceUtils, using one shared instance
 * created in the static initializer plus a few static accessors. Flags, counters and single
 * strings use fixed keys. Per-item values such as names, icons, device types, network encryption,
 * SSIDs and passwords are stored under a prefix joined to a caller's key, for example "name-" +
 * key. Methods with PreferenceUtils and SharedPreferences parameters fall back to PreferenceUtils'
 * default preferences when those are null, and each matching $default method takes a bit mask
 * whose set bits replace chosen arguments with null before delegating. Some values are written as
 * Gson JSON or through the encrypted-string helpers, and setFlagAndBroadcast follows its write
 * with a local broadcast.
 */
package us.bridanix.lighting.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.model.UserLocation;

public final class AppPreferences {
    /**
     * The only instance, built once in the static initializer; the class declares no instance
     * fields, so every caller works on the same stored preferences.
     */
    public static final AppPreferences instance;
    private AppPreferences() {
    }
    /**
     * Serves as the log tag when device-type JSON fails to store or load.
     */
    private final String getTag() {
        String string = AppPreferences.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(string, "this::class.java.simpleName");
        return string;
    }
    static {
        instance = new AppPreferences();
    }
    /**
     * The pre-requisite counters and flags below pass 0 or false as the fallback value for a key
     * that has not been written yet.
     */
    public final int getPreReqToggleDeviceCount() {
        return PreferenceUtils.getIntPref$default("preReqToggleDeviceCount", 0, null, 4, null);
    }
    public final void setPreReqToggleDeviceCount(int value) {
        PreferenceUtils.setIntPref$default("preReqToggleDeviceCount", value, null, 4, null);
    }
    public final boolean isPreReqToggleDeviceFailure() {
        return PreferenceUtils.getBooleanPref$default("preReqToggleDeviceFailure", false, null, 6, null);
    }
    public final void setPreReqToggleDeviceFailure(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqToggleDeviceFailure", value, null, 4, null);
    }
    public final boolean isPreReqToggleDeviceSuccess() {
        return PreferenceUtils.getBooleanPref$default("preReqToggleDeviceSuccess", false, null, 6, null);
    }
    public final void setPreReqToggleDeviceSuccess(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqToggleDeviceSuccess", value, null, 4, null);
    }
    /**
     * Static, unlike most accessors here, and passes true as its fallback, so the flag reads as
     * set until false is stored.
     */
    public static final boolean isAsymmetricOld() {
        return PreferenceUtils.getBooleanPref$default("isAsymmetricOld", true, null, 4, null);
    }
    public static final void setAsymmetricOld(boolean value) {
        PreferenceUtils.setBooleanPref$default("isAsymmetricOld", value, null, 4, null);
    }
    /**
     * Plain string under the fixed key "prefDefaultSsid"; the per-key variants further down use
     * "prefDefaultSsid-" plus a key and the encrypted helpers, so the two never share an entry.
     */
    public static final void setDefaultSsid(String value) {
        PreferenceUtils.setStringPref$default("prefDefaultSsid", value, null, 4, null);
    }
    public static final String getDefaultSsid() {
        return PreferenceUtils.getStringPref$default("prefDefaultSsid", null, 2, null);
    }
    public static final void setAppSkid(String value) {
        PreferenceUtils.setStringPref$default("appskid", value, null, 4, null);
    }
    public static final String getAppSkid() {
        return PreferenceUtils.getStringPref$default("appskid", null, 2, null);
    }
    public static final void setDeviceCount(int value) {
        PreferenceUtils.setIntPref$default("deviceCount", value, null, 4, null);
    }
    public static final int getDeviceCount() {
        return PreferenceUtils.getIntPref$default("deviceCount", 0, null, 4, null);
    }
    public final void setCachedEliotBase(String value) {
        PreferenceUtils.setStringPref$default("cachedEliotBase", value, null, 4, null);
    }
    public final String getCachedEliotBase() {
        return PreferenceUtils.getStringPref$default("cachedEliotBase", null, 2, null);
    }
    /**
     * Reads key from sharedPreferences, or from PreferenceUtils' default preferences when that
     * argument is null, with defaultValue as the fallback for a missing key.
     */
    public final boolean getFlagForKey(String key, boolean defaultValue, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        return PreferenceUtils.getBooleanPref(key, defaultValue, sharedPreferences == null ? PreferenceUtils.INSTANCE.getDefaultPreferences() : sharedPreferences);
    }
    /**
     * Convenience overload that always reads from the default preferences.
     */
    public final boolean getFlagForKey(String key, boolean defaultValue) {
        return getFlagForKey(key, defaultValue, null, null);
    }
    /**
     * Mask bit 4 clears preferenceUtils and bit 8 clears sharedPreferences, so a mask of 12 reads
     * from the default preferences; key and defaultValue are passed through whatever the mask
     * holds.
     */
    public static final boolean getFlagForKey$default(AppPreferences appPreferences, String key, boolean defaultValue, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        return appPreferences.getFlagForKey(key, defaultValue, preferenceUtils, sharedPreferences);
    }
    /**
     * Convenience overload that writes to the default preferences.
     */
    public final void setFlagAndBroadcast(String key, boolean value) {
        setFlagAndBroadcast(key, value, null, null, null);
    }
    /**
     * Stores the flag first and only then sends the broadcast, so the new value is already written
     * when the intent goes out.
     */
    public final void setFlagAndBroadcast(String key, boolean value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, LocalBroadcastHelper localBroadcastHelper) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        if (localBroadcastHelper == null) {
            localBroadcastHelper = LocalBroadcastHelper.INSTANCE;
        }
        PreferenceUtils.setBooleanPref(key, value, sharedPreferences);
        // The action is "tabSelected" for every key, so receivers cannot tell from the action
        // which flag changed.
        LocalBroadcastHelper.sendLocalBroadcast$default(new Intent("tabSelected"), null, null, 6, null);
    }
    /**
     * Passes true as the fallback, so an unwritten key counts as a first run.
     */
    public final boolean isFirstRun() {
        return PreferenceUtils.getBooleanPref$default("firstrun", true, null, 4, null);
    }
    public final void setFirstRun(boolean value) {
        PreferenceUtils.setBooleanPref$default("firstrun", value, null, 4, null);
    }
    public final void setHasUserRatedApp(boolean value) {
        PreferenceUtils.setBooleanPref$default("hasUserRatedApp", value, null, 4, null);
    }
    public final boolean hasUserRatedApp() {
        return PreferenceUtils.getBooleanPref$default("hasUserRatedApp", false, null, 4, null);
    }
    /**
     * One-shot check: the first call reads the fallback true, stores false and returns true; every
     * later call reads false and returns false until the key is reset.
     */
    public final boolean isInitialAppLaunch() {
        boolean initialLaunch = PreferenceUtils.getBooleanPref$default("InitialAppLaunch", true, null, 4, null);
        if (initialLaunch) {
            PreferenceUtils.setBooleanPref$default("InitialAppLaunch", false, null, 4, null);
        }
        return initialLaunch;
    }
    public final void setVersion(String value) {
        PreferenceUtils.setStringPref$default("version", value, null, 4, null);
    }
    public final String getVersion() {
        return PreferenceUtils.getStringPref$default("version", null, 2, null);
    }
    public final boolean isTermsAccepted() {
        boolean accepted = PreferenceUtils.getBooleanPref$default("termsAccepted", false, null, 4, null);
        // Falls back to the legacy "termsPreferences" file and migrates the flag when it was set there
        if (!accepted && Application.Companion.getInstance().getSharedPreferences("termsPreferences", 0).getBoolean("termsAccepted", false)) {
            // Once migrated, the default store holds true, so later calls stop at the first read
            // and never open the legacy file.
            accepted = true;
            PreferenceUtils.setBooleanPref$default("termsAccepted", true, null, 4, null);
        }
        return accepted;
    }
    public final void setTermsAccepted(boolean value) {
        PreferenceUtils.setBooleanPref$default("termsAccepted", value, null, 4, null);
    }
    /**
     * Stored through the encrypted-string helpers; the key includes a trailing space, so any
     * reader must use "plants " exactly, as getPlants does.
     */
    public final void setPlants(String value) {
        PreferenceUtils.setEncryptedString$default("plants ", value, null, null, 12, null);
    }
    public final String getPlants() {
        return PreferenceUtils.getEncryptedString$default("plants ", null, null, 6, null);
    }
    public final void setRateAppLaterCount(int value) {
        PreferenceUtils.setIntPref$default("rateAppLaterCount", value, null, 4, null);
    }
    public final int getRateAppLaterCount() {
        return PreferenceUtils.getIntPref$default("rateAppLaterCount", 0, null, 4, null);
    }
    public final void setPreReqGroupCreationSuccess(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqGroupCreationSuccess", value, null, 4, null);
    }
    public final boolean isPreReqGroupCreationSuccess() {
        return PreferenceUtils.getBooleanPref$default("preReqGroupCreationSuccess", false, null, 6, null);
    }
    public final void setPreReqGroupCreationFailure(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqGroupCreationFailure", value, null, 4, null);
    }
    public final void setPreReqOnBoardingSuccess(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqOnBoardingSuccess", value, null, 4, null);
    }
    public final boolean isPreReqOnBoardingSuccess() {
        return PreferenceUtils.getBooleanPref$default("preReqOnBoardingSuccess", false, null, 6, null);
    }
    public final void setPreReqOnBoardingFailure(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqOnBoardingFailure", value, null, 4, null);
    }
    public final boolean isPreReqOnBoardingFailure() {
        return PreferenceUtils.getBooleanPref$default("preReqOnBoardingFailure", false, null, 6, null);
    }
    public final void setPreReqSceneCreationSuccess(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqSceneCreationSuccess", value, null, 4, null);
    }
    public final boolean isPreReqSceneCreationSuccess() {
        return PreferenceUtils.getBooleanPref$default("preReqSceneCreationSuccess", false, null, 6, null);
    }
    public final void setPreReqSceneCreationFailure(boolean value) {
        PreferenceUtils.setBooleanPref$default("preReqSceneCreationFailure", value, null, 4, null);
    }
    public final boolean isPreReqSceneCreationFailure() {
        return PreferenceUtils.getBooleanPref$default("preReqSceneCreationFailure", false, null, 6, null);
    }
    /**
     * Kept encrypted like the plants value; getCachedItemsList reads it back through the matching
     * helper.
     */
    public final void setCachedItemsList(String value) {
        PreferenceUtils.setEncryptedString$default("cachedItemsList", value, null, null, 12, null);
    }
    public final String getCachedItemsList() {
        return PreferenceUtils.getEncryptedString$default("cachedItemsList", null, null, 6, null);
    }
    public final void setCachedTab(Integer tab) {
        PreferenceUtils.setIntPref$default("cachedTab", tab, null, 4, null);
    }
    /**
     * -1 is the "nothing cached" marker: a stored 2 returns Integer 2, while a missing key reads
     * as -1 and returns null, so storing -1 looks the same as never storing a tab.
     */
    public final Integer getCachedTab() {
        Integer num = null;
        if (PreferenceUtils.getIntPref$default("cachedTab", -1, null, 4, null) != -1) {
            num = Integer.valueOf(PreferenceUtils.getIntPref$default("cachedTab", -1, null, 4, null));
        }
        return num;
    }
    public final void setUserRatingVersion(int value) {
        PreferenceUtils.setIntPref$default("userRatingVersion", value, null, 4, null);
    }
    /**
     * Passes 0 as the fallback, so an unwritten key reads as version 0.
     */
    public final int getUserRatingVersion() {
        return PreferenceUtils.getIntPref$default("userRatingVersion", 0, null, 6, null);
    }
    /**
     * The location still to be saved to the cloud; null clears it.
     */
    public final void setPendingLocation(UserLocation location) {
        // A non-null location is written as Gson JSON under "pendingLocation".
        PreferenceUtils.setStringPref$default("pendingLocation", location != null ? new Gson().toJson(location) : null, null, 4, null);
    }
    /**
     * Stores value under "cachedIconOn-" + key, e.g. key "abc" gives "cachedIconOn-abc"; a null
     * value returns early and leaves any earlier entry in place, so null cannot clear it.
     */
    public final void setCachedIconOn(String key, String value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        if (value == null) {
            return;
        }
        PreferenceUtils.setStringPref("cachedIconOn-" + key, value, sharedPreferences);
    }
    /**
     * Mask bit 4 clears preferenceUtils and bit 8 clears sharedPreferences; key and value always
     * pass through.
     */
    public static final void setCachedIconOn$default(AppPreferences appPreferences, String key, String value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        appPreferences.setCachedIconOn(key, value, preferenceUtils, sharedPreferences);
    }
    /**
     * Reads the entry written by setCachedIconOn for the same key; unlike getName there is no
     * upper-case retry, so the key's case must match exactly.
     */
    public final String getCachedIconOn(String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        String stringPref = PreferenceUtils.getStringPref("cachedIconOn-" + key, sharedPreferences);
        return stringPref;
    }
    /**
     * Here bit 2 clears preferenceUtils and bit 4 clears sharedPreferences, one position lower
     * than in the setter because this method has one fewer argument before them.
     */
    public static final String getCachedIconOn$default(AppPreferences appPreferences, String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 2) != 0) {
            preferenceUtils = null;
        }
        if ((i & 4) != 0) {
            sharedPreferences = null;
        }
        return appPreferences.getCachedIconOn(key, preferenceUtils, sharedPreferences);
    }
    /**
     * Same as setCachedIconOn but under the "cachedIconOff-" prefix, so on and off icons for one
     * key are separate entries and null values are likewise ignored.
     */
    public final void setCachedIconOff(String key, String value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        if (value == null) {
            return;
        }
        PreferenceUtils.setStringPref("cachedIconOff-" + key, value, sharedPreferences);
    }
    public static final void setCachedIconOff$default(AppPreferences appPreferences, String key, String value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        appPreferences.setCachedIconOff(key, value, preferenceUtils, sharedPreferences);
    }
    /**
     * Reads the "cachedIconOff-" entry for the exact key, with no case retry.
     */
    public final String getCachedIconOff(String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        String stringPref = PreferenceUtils.getStringPref("cachedIconOff-" + key, sharedPreferences);
        return stringPref;
    }
    /**
     * Bit 2 clears preferenceUtils and bit 4 clears sharedPreferences.
     */
    public static final String getCachedIconOff$default(AppPreferences appPreferences, String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 2) != 0) {
            preferenceUtils = null;
        }
        if ((i & 4) != 0) {
            sharedPreferences = null;
        }
        return appPreferences.getCachedIconOff(key, preferenceUtils, sharedPreferences);
    }
    /**
     * Writes deviceType as Gson JSON under "cachedDeviceType-" + key and ignores null; only an
     * AssertionError from this block is caught and logged, so other exceptions reach the caller.
     */
    public final void setCachedDeviceType(String key, DeviceType2 deviceType, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            // Unlike most methods here, the fallback store comes from the passed preferenceUtils,
            // so a caller-supplied PreferenceUtils decides the store when sharedPreferences is
            // null.
            sharedPreferences = preferenceUtils.getDefaultPreferences();
        }
        if (deviceType == null) {
            return;
        }
        try {
            String json = new Gson().toJson(deviceType);
            PreferenceUtils.setStringPref("cachedDeviceType-" + key, json, sharedPreferences);
        } catch (AssertionError e) {
            Logger.error(getTag(), "Failed to setCachedProductType: " + e.getMessage());
        }
    }
    public static final void setCachedDeviceType$default(AppPreferences appPreferences, String key, DeviceType2 deviceType, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        appPreferences.setCachedDeviceType(key, deviceType, preferenceUtils, sharedPreferences);
    }
    /**
     * Tries the key as given, then upper-cased (e.g. "a1b2" then "A1B2"), then defaultType; JSON
     * that Gson parses to null also gives defaultType, while a parse exception is logged and gives
     * null.
     */
    public final DeviceType2 getCachedDeviceType(String key, DeviceType2 defaultType, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        DeviceType2 deviceType;
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = preferenceUtils.getDefaultPreferences();
        }
        String stringPref = PreferenceUtils.getStringPref("cachedDeviceType-" + key, sharedPreferences);
        if (stringPref == null) {
            // toUpperCase() follows the default locale, so the retried key depends on the device's
            // language settings.
            String upperCase = key.toUpperCase();
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            stringPref = PreferenceUtils.getStringPref("cachedDeviceType-" + upperCase, sharedPreferences);
        }
        if (stringPref == null) {
            deviceType = defaultType;
        } else {
            try {
                DeviceType2 parsed = new Gson().fromJson(stringPref, DeviceType2.class);
                deviceType = parsed != null ? parsed : defaultType;
            } catch (Exception e) {
                Logger.error(getTag(), "Failed to getCachedProductType: " + e.getMessage());
                deviceType = null;
            }
        }
        return deviceType;
    }
    public static final DeviceType2 getCachedDeviceType$default(AppPreferences appPreferences, String key, DeviceType2 defaultType, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        return appPreferences.getCachedDeviceType(key, defaultType, preferenceUtils, sharedPreferences);
    }
    /**
     * Encrypted read of "cachedNetworkEncryption-" + key, the entry
     * setCachedNetworkEncryptionForKey writes.
     */
    public final String getCachedNetworkEncryption(String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        String encryption = PreferenceUtils.getEncryptedString$default("cachedNetworkEncryption-" + key, sharedPreferences, null, 4, null);
        return encryption;
    }
    /**
     * Bit 2 clears preferenceUtils and bit 4 clears sharedPreferences before delegating.
     */
    public static final String getCachedNetworkEncryption$default(AppPreferences appPreferences, String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 2) != 0) {
            preferenceUtils = null;
        }
        if ((i & 4) != 0) {
            sharedPreferences = null;
        }
        return appPreferences.getCachedNetworkEncryption(key, preferenceUtils, sharedPreferences);
    }
    /**
     * Null values are ignored; the fallback store here comes straight from PreferenceManager for
     * the application context rather than through PreferenceUtils.
     */
    public final void setName(String key, String value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.Companion.getContext());
        }
        if (value == null) {
            return;
        }
        PreferenceUtils.setStringPref("name-" + key, value, sharedPreferences);
    }
    public static final void setName$default(AppPreferences appPreferences, String key, String value, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        appPreferences.setName(key, value, preferenceUtils, sharedPreferences);
    }
    /**
     * Lookup order is "name-" + key, then "name-" + upper-cased key, then defaultName; e.g. key
     * "ab12" with only "name-AB12" stored returns that value, and with neither stored returns
     * defaultName, which may be null.
     */
    public final String getName(String key, String defaultName, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = preferenceUtils.getDefaultPreferences();
        }
        String stringPref = PreferenceUtils.getStringPref("name-" + key, sharedPreferences);
        if (stringPref == null) {
            String upperCase = key.toUpperCase();
            Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
            stringPref = PreferenceUtils.getStringPref("name-" + upperCase, sharedPreferences);
        }
        if (stringPref == null) {
            stringPref = defaultName;
        }
        return stringPref;
    }
    /**
     * Bit 4 clears preferenceUtils and bit 8 clears sharedPreferences; key and defaultName always
     * pass through.
     */
    public static final String getName$default(AppPreferences appPreferences, String key, String defaultName, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences, int i, Object obj) {
        if ((i & 4) != 0) {
            preferenceUtils = null;
        }
        if ((i & 8) != 0) {
            sharedPreferences = null;
        }
        return appPreferences.getName(key, defaultName, preferenceUtils, sharedPreferences);
    }
    /**
     * Static encrypted read of "prefDefaultSsid-" + key, separate from the plain "prefDefaultSsid"
     * entry.
     */
    public static final String getDefaultSsidForKey(String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        String defaultSsid = PreferenceUtils.getEncryptedString$default("prefDefaultSsid-" + key, sharedPreferences, null, 4, null);
        return defaultSsid;
    }
    /**
     * Static encrypted read of "prefDefaultPassword-" + key, written by setDefaultPasswordForKey.
     */
    public static final String getDefaultPasswordForKey(String key, PreferenceUtils preferenceUtils, SharedPreferences sharedPreferences) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (preferenceUtils == null) {
            preferenceUtils = PreferenceUtils.INSTANCE;
        }
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        String defaultPassword = PreferenceUtils.getEncryptedString$default("prefDefaultPassword-" + key, sharedPreferences, null, 4, null);
        return defaultPassword;
    }
    /**
     * Bits 4, 8 and 16 clear the PreferenceUtils, SharedPreferences and LocalBroadcastHelper
     * arguments in turn; a mask of 28 clears all three.
     */
    public static final void setFlagAndBroadcastDefault(AppPreferences instance2, String key, boolean isCached, PreferenceUtils pref, SharedPreferences pref2, LocalBroadcastHelper post, int i, Object obj) {
        if ((i & 4) != 0) {
            pref = null;
        }
        if ((i & 8) != 0) {
            pref2 = null;
        }
        if ((i & 16) != 0) {
            post = null;
        }
        instance2.setFlagAndBroadcast(key, isCached, pref, pref2, post);
    }
    /**
     * Bit 4 clears pref and bit 8 clears pref2; key and the encryption value always pass through.
     */
    public static final void setCachedNetworkEncryptionForKeyDefault(String key, String cachedNetworkEncryption, PreferenceUtils pref, SharedPreferences pref2, int i, Object obj) {
        if ((i & 4) != 0) {
            pref = null;
        }
        if ((i & 8) != 0) {
            pref2 = null;
        }
        setCachedNetworkEncryptionForKey(key, cachedNetworkEncryption, pref, pref2);
    }
    /**
     * A null value returns early without touching the stored entry; otherwise it is written
     * encrypted into pref2.
     */
    public static final void setCachedNetworkEncryptionForKey(String key, String cachedNetworkEncryption, PreferenceUtils pref, SharedPreferences pref2) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (pref == null) {
            pref = PreferenceUtils.INSTANCE;
        }
        if (pref2 == null) {
            pref2 = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        if (cachedNetworkEncryption == null) {
            return;
        }
        PreferenceUtils.setEncryptedString$default("cachedNetworkEncryption-" + key, cachedNetworkEncryption, pref2, null, 8, null);
    }
    /**
     * Bit 4 clears pref and bit 8 clears pref2 before delegating.
     */
    public static final void setDefaultPasswordForKeyDefault(String key, String defaultPassword, PreferenceUtils pref, SharedPreferences pref2, int i, Object obj) {
        if ((i & 4) != 0) {
            pref = null;
        }
        if ((i & 8) != 0) {
            pref2 = null;
        }
        setDefaultPasswordForKey(key, defaultPassword, pref, pref2);
    }
    /**
     * Bit 2 clears pref and bit 4 clears pref2 before delegating.
     */
    public static final String getDefaultPasswordForKeyDefault(String key, PreferenceUtils pref, SharedPreferences pref2, int i, Object obj) {
        if ((i & 2) != 0) {
            pref = null;
        }
        if ((i & 4) != 0) {
            pref2 = null;
        }
        return getDefaultPasswordForKey(key, pref, pref2);
    }
    /**
     * A null password returns early; otherwise it is written encrypted under
     * "prefDefaultPassword-" + key.
     */
    public static final void setDefaultPasswordForKey(String key, String defaultPassword, PreferenceUtils pref, SharedPreferences pref2) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (pref == null) {
            pref = PreferenceUtils.INSTANCE;
        }
        if (pref2 == null) {
            pref2 = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        if (defaultPassword == null) {
            return;
        }
        PreferenceUtils.setEncryptedString$default("prefDefaultPassword-" + key, defaultPassword, pref2, null, 8, null);
    }
    public static final String getDefaultSsidForKeyDefault(String key, PreferenceUtils pref, SharedPreferences pref2, int i, Object obj) {
        if ((i & 2) != 0) {
            pref = null;
        }
        if ((i & 4) != 0) {
            pref2 = null;
        }
        return getDefaultSsidForKey(key, pref, pref2);
    }
    /**
     * Bit 2 substitutes key itself as the SSID, so mask 2 with key "home" stores "home" under
     * "prefDefaultSsid-home".
     */
    public static final void setDefaultSsidForKeyDefault(String key, String defaultSsid, PreferenceUtils pref, SharedPreferences pref2, int i, Object obj) {
        if ((i & 2) != 0) {
            defaultSsid = key;
        }
        if ((i & 4) != 0) {
            pref = null;
        }
        if ((i & 8) != 0) {
            pref2 = null;
        }
        setDefaultSsidForKey(key, defaultSsid, pref, pref2);
    }
    /**
     * A null SSID returns early; otherwise it is written encrypted under "prefDefaultSsid-" + key.
     */
    public static final void setDefaultSsidForKey(String key, String defaultSsid, PreferenceUtils pref, SharedPreferences pref2) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        if (pref == null) {
            pref = PreferenceUtils.INSTANCE;
        }
        if (pref2 == null) {
            pref2 = PreferenceUtils.INSTANCE.getDefaultPreferences();
        }
        if (defaultSsid == null) {
            return;
        }
        PreferenceUtils.setEncryptedString$default("prefDefaultSsid-" + key, defaultSsid, pref2, null, 8, null);
    }
    /**
     * Bit 4 clears pref and bit 8 clears pref2; the SSID and newValue always pass through.
     */
    public static final String getDeviceNameForSsidDefault(AppPreferences instance2, String keySsid, String newValue, PreferenceUtils pref, SharedPreferences pref2, int i, Object obj) {
        if ((i & 4) != 0) {
            pref = null;
        }
        if ((i & 8) != 0) {
            pref2 = null;
        }
        return instance2.getDeviceNameForSsid(keySsid, newValue, pref, pref2);
    }
    /**
     * Extracts a device id from ssid with SsidParser and looks up its stored name through getName,
     * with newValue as the default. When no id is found the empty string is used, so the lookup
     * reads the bare key "name-" and otherwise falls back to newValue.
     */
    public final String getDeviceNameForSsid(String ssid, String newValue, PreferenceUtils pref, SharedPreferences pref2) {
        Intrinsics.checkParameterIsNotNull(ssid, "ssid");
        PreferenceUtils preference = pref == null ? PreferenceUtils.INSTANCE : pref;
        // Without pref2 the store comes straight from PreferenceManager for the application
        // context, matching setName's fallback.
        SharedPreferences pref3 = pref2 == null ? PreferenceManager.getDefaultSharedPreferences(Application.Companion.getContext()) : pref2;
        SsidParser ssidParser = SsidParser.INSTANCE;
        String deviceId = ssidParser.extractDeviceId(ssid);
        if (deviceId == null) {
            deviceId = "";
        }
        return getName(deviceId, newValue, preference, pref3);
    }
}
