/*
 * Runs a sign-in or a sign-out through the identity client library and reports the outcome to the
 * caller as an activity result. onCreate reads the mode from the starting intent, builds two
 * client applications from config resources, one for sign-in and sign-out and one for password
 * reset, and then dispatches to signInInteractively or signOutRemotely. The interactive flows
 * answer through callbacks. Within them, only a successful sign-in or a finished sign-out calls
 * finishLogin, while cancels and errors lead back into sign-in, so the screen stays up until the
 * user succeeds. Redirect results come back through onActivityResult.
 */
package us.bridanix.lighting.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.PublicClientApplication;

import kotlin.text.StringsKt;

import us.bridanix.ambient.R;
import us.bridanix.lighting.util.AnalyticsReporter;
import us.bridanix.lighting.util.EliotLoginHelper;
import us.bridanix.lighting.util.EliotTokenHelper;
import us.bridanix.lighting.util.IconFont;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;

public final class EliotLoginActivity extends CoroutineActivity {

    /**
     * This scope is requested on every token acquisition, by both the sign-in client and the
     * password-reset client.
     */
    private static final String[] SCOPES = {"https://identity.example/security/access.full"};
    private static final String TAG = EliotLoginActivity.class.getSimpleName();

    private PublicClientApplication clientApp;
    private PublicClientApplication passwordResetApp;

    /**
     * Ends the screen with RESULT_OK on success and RESULT_CANCELED otherwise, and attaches no
     * result data, so the caller learns only success or failure.
     */
    private void finishLogin(boolean success) {
        Logger.debug(TAG, "loginFinish() - success = " + success);
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, and tablets keep the default orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Logger.debug(TAG, "onCreate()");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without a Login_Mode extra the method returns before it sets a layout or creates the
        // clients, so both client fields stay null.
        if (extras == null || !extras.containsKey("Login_Mode")) {
            Logger.error(TAG, "Starting EliotLoginActivity without a mode / bad bundle: " + extras);
            return;
        }

        // Any mode other than 501 or 502, including the -1 default, reaches the default branch and
        // finishes with failure.
        final int loginMode = extras.getInt("Login_Mode", -1);
        setContentView(R.layout.activity_main);
        IconFont.applyIconFont(this.findViewById(R.id.icon));

        Logger.debug(TAG, "Starting EliotLoginActivity mode: " + loginMode);

        // Each client is built from its own config resource. The reset client is used only by
        // resetPassword, and every other call goes through clientApp.
        clientApp = new PublicClientApplication(getApplicationContext(), EliotLoginHelper.INSTANCE.getEliotConfigResId());
        passwordResetApp = new PublicClientApplication(getApplicationContext(), EliotLoginHelper.INSTANCE.getPasswordResetConfigResId());

        switch (loginMode) {
            case 501:
                // ...Sign in remotely
                Logger.debug(TAG, "Remote Sign In");
                signInInteractively();
                break;

            case 502:
                // ...Sign out remotely
                Logger.error(TAG, "Remote Sign Out");
                signOutRemotely();
                break;

            default:
                Logger.error(TAG, "Starting EliotLoginActivity in unknown mode: " + loginMode);
                finishLogin(false);
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An intent that is null, has no extras or has an empty extras bundle is passed on as
        // null, so the client sees one single form for a missing redirect.
        if (data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            if (extras.size() == 0) {
                Logger.error(TAG, "Cannot handle redirect request with empty Intent, reassigning data to null.");
                data = null;
            }
        } else {
            Logger.error(TAG, "Cannot handle redirect request with empty Intent, reassigning data to null.");
            data = null;
        }
        clientApp.handleInteractiveRequestRedirect(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        // Back navigation is ignored on this screen.
    }

    /**
     * Whether the reset succeeds, is cancelled or fails, the flow returns to interactive sign-in.
     * A failure also shows a toast first.
     */
    private void resetPassword() {
        Logger.debug(TAG, "passwordReset()");
        passwordResetApp.acquireToken(EliotLoginActivity.this, SCOPES, new AuthenticationCallback() {
            @Override public void onSuccess(com.microsoft.identity.client.AuthenticationResult authenticationResult) {
                Logger.debug(TAG, "Password successfully reset.");
                signInInteractively();
            }

            @Override public void onCancel() {
                Logger.debug(TAG, "User cancelled password reset");
                signInInteractively();
            }

            @Override public void onError(com.microsoft.identity.client.exception.MsalException exception) {
                Logger.errorWithException(TAG, "Interactive password reset failed", exception);
                Toast.makeText(EliotLoginActivity.this, getString(R.string.failed_to_reset_password), Toast.LENGTH_LONG).show();
                signInInteractively();
            }
        });
    }

    /**
     * Removes every account known to the sign-in client and then reports success without waiting
     * on anything further. The logout metric is sent after finish() has been requested.
     */
    private void signOutRemotely() {
        Logger.debug(TAG, "remoteSignOut() - started");
        for (com.microsoft.identity.client.IAccount user : clientApp.getAccounts()) {
            clientApp.removeAccount(user);
        }
        finishLogin(true);
        Logger.debug(TAG, "remoteSignOut() - finished");
        AnalyticsReporter.report(Metric.UserLoggedOut);
    }

    /**
     * On success the ID token is stored in EliotTokenHelper before the activity finishes, so it is
     * in place when the caller gets the result. A cancel starts sign-in again at once.
     */
    private void signInInteractively() {
        Logger.debug(TAG, "signInWithWebPage()");
        clientApp.acquireToken(EliotLoginActivity.this, SCOPES, new AuthenticationCallback() {
            @Override public void onSuccess(com.microsoft.identity.client.AuthenticationResult authenticationResult) {
                Logger.debug(TAG, "Successfully authenticated interactively");

                AnalyticsReporter.report(Metric.UserLoggedInManually);
                EliotTokenHelper.INSTANCE.setIdToken(authenticationResult.getIdToken());
                finishLogin(true);
            }

            @Override public void onCancel() {
                Logger.debug(TAG, "User cancelled login");
                signInInteractively();
            }

            @Override public void onError(com.microsoft.identity.client.exception.MsalException exception) {
                Logger.errorWithException(TAG, "Interactive authentication failed", exception);
                AnalyticsReporter.reportWithException(Metric.UserManualLoginFailure, exception);

                // The message is matched by substring and case-sensitively. The forgotten-password
                // text sends the user to the reset flow. Every other error restarts sign-in,
                // including the null-intent case, which only gets an extra log line.
                if (exception.getMessage() != null && StringsKt.contains(exception.getMessage(), "The user has forgotten their password.", false)) {
                    resetPassword();
                } else if (exception.getMessage() != null && StringsKt.contains(exception.getMessage(), "Received null intent", false)) {
                    Logger.debug(TAG, "Unable to login, received null intent when logging in.");
                    signInInteractively();
                } else {
                    signInInteractively();
                }
            }
        });
    }

}
