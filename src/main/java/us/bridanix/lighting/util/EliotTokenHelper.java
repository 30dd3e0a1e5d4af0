/*
 * Keeps token state for the whole process in static fields. One is an id token that
 * SilentAuthCallback stores after a silent sign-in; the other is an auth token fetched from an
 * AuthTokenSource. acquireAccessToken reads the cached accounts from a PublicClientApplication,
 * starts a silent token request for the first account and returns the boolean that the callback
 * sends through a BooleanSyncResult. isNewUser decodes the id token as a JWT and reads its newUser
 * claim. getRefreshToken scans the identity client's credential-cache preferences for
 * refresh-token entries and extracts the secret of the newest one. Each static $default method
 * passes null for a parameter when its mask bit is set, so the instance method falls back to its
 * own default.
 */
package us.bridanix.lighting.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.common.adal.internal.cache.StorageHelper;
import com.microsoft.identity.common.internal.cache.SharedPreferencesFileManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.cloud2.AuthTokenSource;
import us.bridanix.lighting.model.ApiResponse;

public final class EliotTokenHelper {

    /*=========================================== Static Fields ==========================================*/
    public static final EliotTokenHelper INSTANCE = new EliotTokenHelper();
    /**
     * Exposed through getTag so that SilentAuthCallback logs under the same tag as this class.
     */
    private static final String TAG = EliotTokenHelper.class.getSimpleName();

    /*======================================== Private Static Fields =====================================*/
    private static final String[] scopes = new String[]{"https://identity.example/security/access.full"};
    /**
     * Replaced only when updateAuthToken gets a successful response, so a failed refresh leaves
     * the previous value readable.
     */
    private static String authToken;
    /**
     * Written by SilentAuthCallback.onSuccess and read by isNewUser when no token is passed in.
     */
    private static String idToken;

    private EliotTokenHelper() {
        //no instances
    }

    /**
     * The helper argument is not read; the method only hands out the static tag.
     */
    public static final String getTag(EliotTokenHelper helper) {
        return TAG;
    }

    public final String getIdToken() {
        return idToken;
    }

    public final void setIdToken(String idToken) {
        EliotTokenHelper.idToken = idToken;
    }

    public final String getAuthToken() {
        return authToken;
    }

    /**
     * Each null argument falls back: the application context, the shared EliotLoginHelper, and a
     * client built from that helper's config resource. Returns true only when the callback sends
     * true after the silent request; a missing account gives false without any request.
     */
    public final boolean acquireAccessToken(Context context,
                                            EliotLoginHelper eliotLoginHelper,
                                            PublicClientApplication mClientApp) {
        Context appContext = context != null ? context : Application.Companion.getContext();
        EliotLoginHelper helper = eliotLoginHelper != null ? eliotLoginHelper : EliotLoginHelper.INSTANCE;
        PublicClientApplication singleAccountMode = mClientApp != null ?
                mClientApp : new PublicClientApplication(appContext, helper.getEliotConfigResId());
        List<IAccount> accounts = null;
        // A NullPointerException from getAccounts is logged and leaves accounts null, which the
        // next check treats the same as having no accounts.
        try {
            accounts = singleAccountMode.getAccounts();
        } catch (NullPointerException e) {
            Logger.errorWithException(TAG, "Unable to retrieve cached account info", e);
        }
        boolean success;

        if (accounts == null || accounts.isEmpty()) {
            // Logs "null" for the size when the lookup failed and 0 when the cache held no
            // account.
            Logger.debug(TAG, "Unable to acquire token, account size = " + (accounts == null ? null : accounts.size()));
            success = false;
        } else {
            Logger.debug(TAG, "Acquiring access token...");
            BooleanSyncResult syncResult = new BooleanSyncResult();
            // Only the first cached account is used. The callback both stores the new id token and
            // feeds syncResult.
            singleAccountMode.acquireTokenSilentAsync(scopes,
                    accounts.get(0),
                    null,
                    false,
                    new SilentAuthCallback(syncResult));
            // The result is the boolean that SilentAuthCallback sends: true on onSuccess, false on
            // onCancel or onError.
            success = syncResult.awaitSuccess();
        }
        return success;
    }

    // Default-argument bridge: each set bit in mask selects the default for that parameter.
    public static boolean acquireAccessToken$default(EliotTokenHelper tokenHelper,
                                                     Context context,
                                                     EliotLoginHelper eliotLoginHelper,
                                                     PublicClientApplication mClientApp,
                                                     int mask,
                                                     Object marker) {
        // Example: mask 5 sets bits 1 and 4, so context and mClientApp become null and fall back
        // to the application context and a new client, while eliotLoginHelper is passed through.
        return tokenHelper.acquireAccessToken((mask & 1) != 0 ? null : context,
                (mask & 2) != 0 ? null : eliotLoginHelper,
                (mask & 4) != 0 ? null : mClientApp);
    }

    /*============================================== Public Methods =======================================*/
    public final boolean updateAuthToken(AuthTokenSource authTokenSource) {
        // A null source falls back to AuthTokenSource.DEFAULT. The response's success flag decides
        // both the stored token and the return value.
        AuthTokenSource source = authTokenSource != null ? authTokenSource : AuthTokenSource.DEFAULT;
        ApiResponse<String> apiResponse = source.fetchAuthToken();
        if (apiResponse.isSuccess()) {
            Logger.debug(TAG, "Successfully updated auth token");
            authToken = apiResponse.getData();
        } else {
            Logger.error(TAG, "Unable to acquire auth token");
        }
        return apiResponse.isSuccess();
    }

    public static boolean updateAuthToken$default(EliotTokenHelper tokenHelper,
                                                  AuthTokenSource authTokenSource,
                                                  int mask,
                                                  Object marker) {
        // Mask bit 1 makes the call use AuthTokenSource.DEFAULT.
        return tokenHelper.updateAuthToken((mask & 1) != 0 ? null : authTokenSource);
    }

    public static final String getRefreshToken() {
        // Passes no context or cache, so the lookup uses the application context and opens the
        // default credential cache.
        return INSTANCE.findRefreshToken(null, null);
    }

    public final boolean isNewUser(String idToken,
                                   JWT jwt) {
        // A null idToken falls back to the one stored by the last silent sign-in. A passed jwt
        // takes precedence over both, because decoding happens only when jwt is null.
        if (idToken == null) {
            idToken = EliotTokenHelper.idToken;
        }
        boolean result = false;
        try {
            // Decoding happens in the JWT constructor, so an empty or malformed token lands in the
            // catch below.
            if (jwt == null) {
                jwt = new JWT(idToken != null ? idToken : "");
            }
            Claim newUser = jwt.getClaim("newUser");
            Boolean value = newUser != null ? newUser.asBoolean() : null;
            // True only when the claim exists and reads as Boolean true. A missing claim or a null
            // boolean gives false, as does a decode failure caught below.
            result = Intrinsics.areEqual(value, true);
        } catch (DecodeException e) {
            //ignore
        }
        return result;
    }

    public static boolean isNewUser$default(EliotTokenHelper tokenHelper,
                                            String idToken,
                                            JWT jwt,
                                            int mask,
                                            Object marker) {
        // Mask bit 1 selects the stored id token; bit 2 makes the method decode a fresh JWT.
        return tokenHelper.isNewUser((mask & 1) != 0 ? null : idToken,
                (mask & 2) != 0 ? null : jwt);
    }

    /*============================================= Private Methods ======================================*/

    /**
     * Helper function for retrieving the current refresh token from MSFT SDK.
     *
     * @return The current refresh token, if found; otherwise null.
     */
    private String findRefreshToken(Context context,
                                    SharedPreferencesFileManager credentialCache) {
        Context appContext = context != null ? context : Application.Companion.getContext();
        // Without an injected cache, the manager is opened on the identity client's account
        // credential cache file, with a StorageHelper built on the same context.
        SharedPreferencesFileManager cache = credentialCache != null ?
                credentialCache :
                new SharedPreferencesFileManager(
                        appContext,
                        "com.microsoft.identity.client.account_credential_cache",
                        new StorageHelper(appContext));
        Set<Map.Entry<String, String>> set = cache.getAll().entrySet();
        Collection<Map.Entry<String, String>> entriesWithRefreshToken = new ArrayList<>();
        for (Map.Entry<String, String> set_ : set) {
            String value = set_.getValue();
            // A case-sensitive substring test on the raw stored value keeps only entries
            // mentioning RefreshToken.
            if (StringsKt.contains(value, "RefreshToken", false)) {
                entriesWithRefreshToken.add(set_);
            }
        }
        // newest cached entry first
        List<Map.Entry<String, String>> filteredByRefreshToken =
                CollectionsKt.sortedWith(entriesWithRefreshToken, new CacheTimestampComparator<>());
        Map.Entry<String, String> refreshToken = null;
        // Takes the first entry of the sorted list. When no entry matched, the list is empty,
        // refreshToken stays null and the method returns null.
        for (int i = 0, filteredByRefreshTokenSize = filteredByRefreshToken.size(); i < filteredByRefreshTokenSize; i++) {
            Map.Entry<String, String> set_ = filteredByRefreshToken.get(i);
            String value = set_.getValue();
            if (StringsKt.contains(value, "RefreshToken", false)) {
                refreshToken = set_;
                break;
            }
        }
        if (refreshToken != null) {
            String value = refreshToken.getValue();
            if (value != null) {
                Regex refreshTokenSecretValueRegex = new Regex("(?:.+\"secret\":\")(.+?)(?:\".+)");
                // Keeps only the text between "secret":" and the next quote. If the pattern does
                // not match, replace leaves the whole stored value as the result.
                String secret = refreshTokenSecretValueRegex.replace(value, "$1");
                if (secret != null) {
                    // Only the masked form of the secret reaches the log.
                    Logger.debug(TAG, "Retrieved Refresh Token: " + LogUtilsKt.mask(secret));
                    return secret;
                }
            }
        }
        return null;
    }
}
