/*
 * Static helpers read and write string, boolean and int values, and encrypted strings, in a
 * SharedPreferences that is passed in, or in the default preferences when null is passed.
 * getDefaultPreferences resolves the default preferences once and caches them in a static field.
 * Every setter removes the key when given a null value and otherwise stores it, committing with
 * apply(). The encrypted variants pass values through EncryptionHelper.encrypt and decrypt, and
 * migrateDefaultCredentials builds on setEncryptedString to copy two legacy keys into per-SSID
 * encrypted keys. Each $default bridge substitutes the default for every parameter whose mask bit
 * is set; the key never has a bit because it has no default.
 */
package us.bridanix.lighting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import us.bridanix.lighting.Application;
import us.bridanix.lighting.crypto.EncryptionHelper;

/**
 * Helper class for managing preferences.
 */
public final class PreferenceUtils {

    /*=========================================== Static Fields ==========================================*/
    public static final PreferenceUtils INSTANCE = new PreferenceUtils();
    private static final String TAG = PreferenceUtils.class.getSimpleName();

    /*======================================== Private Static Fields =====================================*/
    private static SharedPreferences cachedPreferences;

    private PreferenceUtils() {
        //no instances
    }

    /**
     * Returns null when the key is absent. Under standard SharedPreferences behaviour, reading a
     * key stored with another type throws ClassCastException.
     */
    public static final String getStringPref(final String key,
                                             SharedPreferences sharedPreferences) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        return current.getString(key, null);
    }

    // Default-argument bridge: each set bit in mask selects the default for that parameter.
    public static String getStringPref$default(String key,
                                               SharedPreferences sharedPreferences,
                                               int mask,
                                               Object marker) {
        // Example: mask 2 drops the passed preferences, so the lookup reads the cached default
        // preferences.
        return getStringPref(key, (mask & 2) != 0 ? null : sharedPreferences);
    }

    /**
     * Migration for default credentials: moves the default SSID and password into per-SSID
     * encrypted entries and removes the old ones.
     */
    public static final void migrateDefaultCredentials(Context context,
                                                       String onboardingPrefsFileName,
                                                       SharedPreferences onboardingPrefs,
                                                       EncryptionHelper encryptionHelper) {
        // A null helper or preferences argument falls back to the shared instance or the private
        // file named by onboardingPrefsFileName ("OnboardingPreferences" when that is null).
        EncryptionHelper helper = encryptionHelper != null ?
                encryptionHelper :
                EncryptionHelper.instance;
        // context is used only on this branch, so it may be null whenever onboardingPrefs is
        // supplied.
        SharedPreferences sharedPreferences = onboardingPrefs != null ?
                onboardingPrefs :
                context.getSharedPreferences(onboardingPrefsFileName != null ?
                        onboardingPrefsFileName :
                        "OnboardingPreferences", Context.MODE_PRIVATE);
        // Runs only while the legacy SSID key exists. The removal below deletes it, so a second
        // call does nothing.
        String defaultSsid = sharedPreferences.getString("prefDefaultSsid", null);
        if (defaultSsid != null) {
            // The password may be absent, and setEncryptedString then removes the per-SSID
            // password key instead of writing one.
            String defaultPassword = sharedPreferences.getString("prefDefaultPassword", null);
            // Example: an SSID of Home produces the keys prefDefaultSsid-Home and
            // prefDefaultPassword-Home, both holding encrypted values.
            setEncryptedString("prefDefaultSsid-" + defaultSsid, defaultSsid, sharedPreferences, helper);
            setEncryptedString("prefDefaultPassword-" + defaultSsid, defaultPassword, sharedPreferences, helper);
            // The legacy keys are removed in a separate edit, committed after both encrypted
            // writes have been applied.
            sharedPreferences.edit()
                    .remove("prefDefaultSsid")
                    .remove("prefDefaultPassword")
                    .apply();
        }
    }

    public static void migrateDefaultCredentials$default(Context context,
                                                         String onboardingPrefsFileName,
                                                         SharedPreferences onboardingPrefs,
                                                         EncryptionHelper encryptionHelper,
                                                         int mask,
                                                         Object marker) {
        // Bits 2, 4 and 8 null out the file name, preferences and helper, which the method then
        // replaces with "OnboardingPreferences", a private file and EncryptionHelper.instance.
        migrateDefaultCredentials(context,
                (mask & 2) != 0 ? null : onboardingPrefsFileName,
                (mask & 4) != 0 ? null : onboardingPrefs,
                (mask & 8) != 0 ? null : encryptionHelper);
    }

    /**
     * A null value removes the key, so reading it again returns null rather than a stored empty
     * string.
     */
    public static final void setStringPref(final String key,
                                           String value,
                                           SharedPreferences sharedPreferences) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        (value == null ?
                current.edit().remove(key) :
                current.edit().putString(key, value)).apply();
    }

    public static void setStringPref$default(String key,
                                             String value,
                                             SharedPreferences sharedPreferences,
                                             int mask,
                                             Object marker) {
        // Mask bit 4 sends the write to the default preferences.
        setStringPref(key, value, (mask & 4) != 0 ? null : sharedPreferences);
    }

    /**
     * Returns null when the key is absent and otherwise decrypts the stored text. Unlike the
     * preferences argument, a null encryptionHelper has no fallback here; only the $default bridge
     * supplies EncryptionHelper.instance.
     */
    public static final String getEncryptedString(final String key,
                                                  SharedPreferences sharedPreferences,
                                                  EncryptionHelper encryptionHelper) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        String encrypted = null;
        String s = current.getString(key, null);
        if (s != null) {
            encrypted = encryptionHelper.decrypt(s);
        }
        return encrypted;
    }

    public static String getEncryptedString$default(String key,
                                                    SharedPreferences sharedPreferences,
                                                    EncryptionHelper encryptionHelper,
                                                    int mask,
                                                    Object marker) {
        // Mask bit 2 selects the default preferences and bit 4 selects EncryptionHelper.instance.
        return getEncryptedString(key,
                (mask & 2) != 0 ? null : sharedPreferences,
                (mask & 4) != 0 ? EncryptionHelper.instance : encryptionHelper);
    }

    /**
     * A null value removes the key without using the helper, so encryptionHelper may be null in
     * that case only. Otherwise the value is stored as the helper's encrypted output.
     */
    public static final void setEncryptedString(final String key,
                                                String value,
                                                SharedPreferences sharedPreferences,
                                                EncryptionHelper encryptionHelper) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        if (value == null) {
            current.edit().remove(key).apply();
        } else {
            String encrypted = encryptionHelper.encrypt(value);
            current.edit().putString(key, encrypted).apply();
        }
    }

    public static void setEncryptedString$default(String key,
                                                  String value,
                                                  SharedPreferences sharedPreferences,
                                                  EncryptionHelper encryptionHelper,
                                                  int mask,
                                                  Object marker) {
        // Mask bit 4 selects the default preferences and bit 8 selects EncryptionHelper.instance.
        setEncryptedString(key,
                value,
                (mask & 4) != 0 ? null : sharedPreferences,
                (mask & 8) != 0 ? EncryptionHelper.instance : encryptionHelper);
    }

    /**
     * fallback is returned only when the key is absent.
     */
    public static final boolean getBooleanPref(final String key,
                                               boolean fallback,
                                               SharedPreferences sharedPreferences) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        return current.getBoolean(key, fallback);
    }

    public static boolean getBooleanPref$default(String key,
                                                 boolean fallback,
                                                 SharedPreferences sharedPreferences,
                                                 int mask,
                                                 Object marker) {
        // Mask bit 2 makes an absent key read as false.
        return getBooleanPref(key,
                (mask & 2) != 0 ? false : fallback,
                (mask & 4) != 0 ? null : sharedPreferences);
    }

    /**
     * A null Boolean removes the key; any other value is unboxed and stored.
     */
    public static final void setBooleanPref(final String key,
                                            Boolean value,
                                            SharedPreferences sharedPreferences) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        (value == null ?
                current.edit().remove(key) :
                current.edit().putBoolean(key, value)).apply();
    }

    public static void setBooleanPref$default(String key,
                                              Boolean value,
                                              SharedPreferences sharedPreferences,
                                              int mask,
                                              Object marker) {
        setBooleanPref(key, value, (mask & 4) != 0 ? null : sharedPreferences);
    }

    /**
     * fallback is returned only when the key is absent.
     */
    public static final int getIntPref(final String key,
                                       int fallback,
                                       SharedPreferences sharedPreferences) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        return current.getInt(key, fallback);
    }

    public static int getIntPref$default(String key,
                                         int fallback,
                                         SharedPreferences sharedPreferences,
                                         int mask,
                                         Object marker) {
        // Mask bit 2 makes an absent key read as -1. For example, a call with mask 6 and no stored
        // key returns -1 from the default preferences.
        return getIntPref(key,
                (mask & 2) != 0 ? -1 : fallback,
                (mask & 4) != 0 ? null : sharedPreferences);
    }

    /**
     * A null Integer removes the key; any other value is unboxed and stored.
     */
    public static final void setIntPref(final String key,
                                        Integer value,
                                        SharedPreferences sharedPreferences) {
        SharedPreferences current;
        if (sharedPreferences != null) {
            current = sharedPreferences;
        } else {
            current = INSTANCE.getDefaultPreferences();
        }
        (value == null ?
                current.edit().remove(key) :
                current.edit().putInt(key, value)).apply();
    }

    public static void setIntPref$default(String key,
                                          Integer value,
                                          SharedPreferences sharedPreferences,
                                          int mask,
                                          Object marker) {
        setIntPref(key, value, (mask & 4) != 0 ? null : sharedPreferences);
    }

    /*============================================== Public Methods =======================================*/
    public final void registerListener(final SharedPreferences.OnSharedPreferenceChangeListener listener,
                                       SharedPreferences sharedPreferences) {
        // The listener is attached to the exact SharedPreferences object given here. Under
        // standard SharedPreferences behaviour that object does not keep a strong reference to the
        // listener, so the caller has to hold one.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void registerListener$default(PreferenceUtils preferenceUtils,
                                                SharedPreferences.OnSharedPreferenceChangeListener listener,
                                                SharedPreferences sharedPreferences,
                                                int mask,
                                                Object marker) {
        // Mask bit 2 registers on the cached default preferences. Because the cache returns the
        // same object each time, the unregister bridge with the same mask detaches from the same
        // object.
        preferenceUtils.registerListener(listener,
                (mask & 2) != 0 ? preferenceUtils.getDefaultPreferences() : sharedPreferences);
    }

    public final void unregisterListener(final SharedPreferences.OnSharedPreferenceChangeListener listener,
                                         SharedPreferences sharedPreferences) {
        // This must be the same SharedPreferences object the listener was registered on, or the
        // listener stays attached.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener$default(PreferenceUtils preferenceUtils,
                                                  SharedPreferences.OnSharedPreferenceChangeListener listener,
                                                  SharedPreferences sharedPreferences,
                                                  int mask,
                                                  Object marker) {
        // Mask bit 2 targets the cached default preferences, matching registerListener$default.
        preferenceUtils.unregisterListener(listener,
                (mask & 2) != 0 ? preferenceUtils.getDefaultPreferences() : sharedPreferences);
    }

    /**
     * Returns the default shared preferences, caching them after the first lookup.
     * @return The default shared preferences for this context.
     */
    public final SharedPreferences getDefaultPreferences() {
        // The first call resolves the preferences through the application context. Later calls
        // return the cached object without touching the context.
        SharedPreferences result = cachedPreferences != null ?
                cachedPreferences :
                PreferenceManager.getDefaultSharedPreferences(Application.Companion.getContext());
        cachedPreferences = result;
        return result;
    }
}
