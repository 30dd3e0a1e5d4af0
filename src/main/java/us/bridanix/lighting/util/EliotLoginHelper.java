/*
 * Picks which raw auth configuration resources to load, based on the FeatureAvailability flag, and
 * checks whether saved tokens still yield a working session through EliotTokenHelper.
 */
package us.bridanix.lighting.util;

import us.bridanix.ambient.R;

final public class EliotLoginHelper {

    private final static String TAG = EliotLoginHelper.class.getSimpleName();

    public static final EliotLoginHelper INSTANCE = new EliotLoginHelper();

    private EliotLoginHelper() {
    }

    /**
     * The flag is read again on every call, so the non-production or production resource id can
     * differ between calls if availability changes at runtime.
     */
    public final int getEliotConfigResId() {
        if (FeatureAvailability.instance.isAvailable()) {
            // Use Eliot non-production
            Logger.debug(TAG, "Debug build - using Eliot non-production environment");
            return (R.raw.auth_config);
        } else {
            // Use Eliot production
            Logger.debug(TAG, "Release build - using Eliot production environment");
            return (R.raw.auth_config_prd);
        }
    }

    /**
     * Uses the same flag test as getEliotConfigResId, so the password-reset config always comes
     * from the same environment as the main auth config.
     */
    public final int getPasswordResetConfigResId() {
        if (FeatureAvailability.instance.isAvailable()) {
            // Use Eliot non-production
            Logger.debug(TAG, "Debug build - using Eliot non-production environment");
            return (R.raw.auth_config_password_reset);
        } else {
            // Use Eliot production
            Logger.debug(TAG, "Release build - using Eliot production environment");
            return (R.raw.auth_config_password_reset_prd);
        }
    }

    /**
     * A null argument falls back to the shared EliotTokenHelper.INSTANCE. Because of the
     * short-circuit &&, updateAuthToken is never attempted when silent acquisition fails, and true
     * requires both steps to succeed.
     */
    public final boolean isLoggedInWithSavedTokens(
            EliotTokenHelper eliotTokenHelper) {
        // Check tokens
        Logger.debug(TAG, "loginWithSavedTokens() - check if saved local tokens are valid");

        // Signs in silently with the cached account (default context and client), then fetches
        // the cloud auth token with it.
        EliotTokenHelper tokenHelper = eliotTokenHelper != null ? eliotTokenHelper : EliotTokenHelper.INSTANCE;
        return tokenHelper.acquireAccessToken(null, this, null) && tokenHelper.updateAuthToken(null);
    }
}
