// Stand-in for the phone's web browser in a Robolectric run. install() puts a browser package on the
// device (an activity that views http and https pages), so MSAL 0.2.2 opens its authorize URL there with
// a plain VIEW intent (its BrowserAuthorizationStrategy; with no browser it would use a WebView).
// signIn(behind, page, user) then does the user's part on that page: it posts the stand-in sign-in
// page's form (SignInService), gets the redirect msal<client id>://auth?code=...&state=..., and lets the
// system deliver it: MSAL's BrowserTabActivity receives it and hands it to the activity that opened the
// browser (MSAL's AuthorizationActivity, CLEAR_TOP|SINGLE_TOP: onNewIntent), which then resumes.
package standin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public final class SignInBrowser {
    public static final String PACKAGE = "standin.browser";
    /** The user the browser signs in: the system property signin.user, else user@example.com. */
    public static final String DEFAULT_USER = System.getProperty("signin.user", "user@example.com");

    private SignInBrowser() {
    }

    /** Installs the browser package on the Robolectric device; the start calls it before the app runs. */
    public static void install(Context context) {
        ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".BrowserActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = "1.0";
        // MSAL hashes the browser's signing certificates
        info.signatures = new Signature[]{new Signature(PACKAGE.getBytes(StandardCharsets.UTF_8))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.enabled = true;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = PACKAGE;
        activityInfo.name = activity.getClassName();
        activityInfo.exported = true;
        activityInfo.enabled = true;
        activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Whether the app (MSAL) started this browser with a page to show. */
    public static boolean isFor(Intent intent) {
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && (PACKAGE.equals(intent.getPackage())
                || intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName()));
    }

    /**
     * The browser's step in a run: behind is the activity that started the browser with page (MSAL's
     * AuthorizationActivity, on top of the app's stack); user signs in on the page and the redirect goes
     * back to behind as on a device. Afterwards behind has finished with MSAL's result (2003 and the
     * redirect URL) for the activity that started it for a result.
     */
    public static void signIn(ActivityController<? extends Activity> behind, Intent page, String user) throws IOException {
        returnToApp(behind, signIn(page.getDataString(), user));
    }

    /** Like signIn, but the user follows the page's "forgot your password" link. */
    public static void forgotPassword(ActivityController<? extends Activity> behind, Intent page) throws IOException {
        returnToApp(behind, forgotPassword(page.getDataString()));
    }

    /** On the password-reset policy's page (opened after forgotPassword), user sets a new password. */
    public static void resetPassword(ActivityController<? extends Activity> behind, Intent page, String user) throws IOException {
        returnToApp(behind, submit(page.getDataString(), "action=resetPassword&email=" + SignInService.encode(user)
                + "&newPassword=standin-new"));
    }

    private static void returnToApp(ActivityController<? extends Activity> behind, String redirectUri) {
        Activity opener = behind.get();
        behind.pause().stop();
        Intent redirect = open(opener, redirectUri);
        if (redirect == null) {
            throw new IllegalStateException("no activity of the app takes the redirect " + redirectUri);
        }
        ActivityController<? extends Activity> receiver;
        try {
            receiver = Robolectric.buildActivity(Class.forName(redirect.getComponent().getClassName())
                    .asSubclass(Activity.class), redirect).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // BrowserTabActivity passes the redirect on to the activity that opened the browser and finishes
        ShadowActivity shadow = shadowOf(receiver.get());
        Intent passed = shadow.getNextStartedActivity();
        shadow.getNextStartedActivityForResult();
        receiver.pause().stop().destroy();
        if (passed == null || passed.getComponent() == null
                || !passed.getComponent().getClassName().equals(opener.getClass().getName())) {
            throw new IllegalStateException("the redirect did not go back to " + opener + ": " + passed);
        }
        behind.newIntent(passed).restart().start().resume();
    }

    /** The VIEW intent the system delivers for redirectUri (to BrowserTabActivity), or null. */
    public static Intent open(Context context, String redirectUri) {
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUri));
        redirect.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = context.getPackageManager().resolveActivity(redirect, 0);
        if (target == null || target.activityInfo == null) {
            return null;
        }
        return redirect.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** Signs user in on the sign-in page of authorizeUrl; returns the redirect URI with the code. */
    public static String signIn(String authorizeUrl, String user) throws IOException {
        return submit(authorizeUrl, "action=signIn&email=" + SignInService.encode(user) + "&password=standin");
    }

    /** Follows the sign-in page's "forgot your password" link; returns the redirect URI with the error. */
    public static String forgotPassword(String authorizeUrl) throws IOException {
        return submit(authorizeUrl, "action=forgotPassword");
    }

    private static String submit(String authorizeUrl, String form) throws IOException {
        HttpURLConnection page = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        if (page.getResponseCode() != 200) {
            throw new IOException("sign-in page " + page.getResponseCode() + ": " + authorizeUrl);
        }
        page.getInputStream().close();
        HttpURLConnection post = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        if (post.getResponseCode() != 302 || location == null) {
            throw new IOException("sign-in page answered " + post.getResponseCode());
        }
        return location;
    }
}
