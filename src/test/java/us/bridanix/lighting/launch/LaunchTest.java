package us.bridanix.lighting.launch;

import android.widget.TextView;

import com.microsoft.identity.common.internal.providers.oauth2.AuthorizationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import standin.CloudService;
import standin.SignInBrowser;
import standin.SignInService;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.ui.dashboard.MainActivity;
import us.bridanix.lighting.util.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launch sequence from the launcher: terms, sign-in, a new account's location and walkthrough, a forgotten
 * password, consents, silent sign-in, sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchTest {

    /** The email the dashboard's drawer shows once the user's account is loaded. */
    private static String email(Ui ui) {
        TextView email = ui.current().findViewById(R.id.email_address);
        return email == null ? "" : email.getText().toString();
    }

    private static boolean signInPageOpen(Ui ui) {
        return pageOpen(ui, "B2C_1_signin");
    }

    /** Whether the browser shows the authorize page of the policy (left open: signInUser null). */
    private static boolean pageOpen(Ui ui, String policy) {
        String page = ui.sent.isEmpty() ? "" : ui.sent.get(ui.sent.size() - 1).getData().getPath();
        return page.contains("/" + policy + "/") && page.endsWith("/oAuth2/v2.0/authorize");
    }

    @Test
    public void newUserAcceptsTermsSignsUpAndReachesTheDashboard() {
        Ui ui = Ui.launch();
        ui.signInUser = null;
        // a first launch shows the terms, nothing else goes on
        assertTrue(ui.waitUntil("accept_button", 60000));
        assertFalse(ui.view("accept_button").isEnabled());
        assertTrue(ui.sent.isEmpty());

        // accepting them opens the sign-in page
        ui.click("have_read_button").click("accept_button");
        assertTrue(ui.waitUntil(() -> signInPageOpen(ui), 60000));
        assertTrue(AppPreferences.instance.isTermsAccepted());
        assertEquals(null, Ui.find("accept_button"));

        // the user's first sign-in (the sign-in service forgets its users for each test) is a new user's:
        // it stores both consents, and the launch ends on the dashboard with the user's devices
        ui.signIn(SignInBrowser.DEFAULT_USER);
        assertTrue(ui.finishLaunch(60000));
        assertEquals("user@example.com", email(ui));
        assertTrue(ui.current() instanceof MainActivity);
        ui.click("Devices");
        assertTrue(ui.waitUntil("Porch", 30000));
        assertTrue(ui.waitUntil(() -> CloudService.consents().containsAll(Arrays.asList("TERMS_OF_USE", "PRIVACY_POLICY")), 30000));
    }

    @Test
    public void newAccountEntersItsLocationClosesTheWalkthroughAndReachesTheDashboard() throws IOException {
        Ui ui = Ui.launch();
        ui.signInUser = "newbie@example.com";
        assertTrue(ui.waitUntil("accept_button", 60000));
        ui.click("have_read_button").click("accept_button");
        // an account with no plant loaded: the launch asks for the location
        assertTrue(ui.waitUntil("edit_postal_code", 60000));
        ui.type("edit_postal_code", "98101").click("current_timezone").click("Los Angeles, America").click("continue_button");
        // no devices: the add-a-device walkthrough (its scanner finds the dimmer), which the user closes
        assertTrue(ui.waitUntil("cancel", 60000));
        ui.click("cancel");
        assertTrue(ui.finishLaunch(60000));
        assertEquals("newbie@example.com", email(ui));
        assertTrue(ui.current() instanceof MainActivity);
        assertTrue(cloudPlants("newbie@example.com").contains("{\"key\":\"postalCode\",\"value\":\"98101\"}"));
    }

    /** The plants the cloud gives the user (the cloud reads the user from the token's claims). */
    private static String cloudPlants(String email) throws IOException {
        String claims = Base64.getUrlEncoder().encodeToString(("{\"emails\":[\"" + email + "\"]}").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bridanix.cloud.host") + "/plants").openConnection();
        c.setRequestProperty("Authorization", "Bearer e30." + claims + ".");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void forgottenPasswordIsResetThenTheUserSignsInAndReachesTheDashboard() {
        Ui ui = Ui.launch();
        ui.signInUser = null;
        ui.forgot = true;
        assertTrue(ui.waitUntil("accept_button", 60000));
        ui.click("have_read_button").click("accept_button");
        assertTrue(ui.waitUntil(() -> signInPageOpen(ui), 60000));
        // the user follows "Forgot your password?": the app opens the password-reset policy's page
        ui.signIn(SignInBrowser.DEFAULT_USER);
        assertTrue(ui.waitUntil(() -> pageOpen(ui, SignInService.RESET_POLICY), 60000));
        // a new password set, the app opens the sign-in page again, and the signed-in launch ends on the dashboard
        ui.signIn(SignInBrowser.DEFAULT_USER);
        assertTrue(ui.waitUntil(() -> signInPageOpen(ui), 60000));
        ui.signIn(SignInBrowser.DEFAULT_USER);
        assertTrue(ui.finishLaunch(60000));
        assertEquals("user@example.com", email(ui));
        assertTrue(ui.current() instanceof MainActivity);
    }

    @Test
    public void declinedTermsDoNotGoOn() {
        Ui ui = Ui.launch();
        ui.signInUser = null;
        assertTrue(ui.waitUntil("accept_button", 60000));
        // without "have read" Accept does nothing, and back does not leave the terms
        ui.click("accept_button").back().waitFor(1000);
        assertTrue(ui.view("accept_button").isShown());
        assertFalse(AppPreferences.instance.isTermsAccepted());
        assertTrue(ui.sent.isEmpty());
        assertTrue(ui.current() instanceof MainActivity);
    }

    @Test
    public void laterLaunchSignsInSilently() {
        Ui ui = Ui.signedIn();
        ui.signInUser = null;
        ui.relaunch();
        // no terms and no sign-in page: the stored account signs in silently, the launch ends on the dashboard
        assertTrue(ui.finishLaunch(60000));
        assertEquals("user@example.com", email(ui));
        assertEquals(null, Ui.find("accept_button"));
        assertTrue(ui.sent.isEmpty());
    }

    @Test
    public void logoutAsksToConfirmSignsOutAndReturnsToSignIn() {
        Ui ui = Ui.signedIn();
        ui.signInUser = null;
        String logout = ui.current().getString(R.string.settings_logout);
        // the drawer's last row (the user scrolls down to it)
        ui.click("Open").click(logout);
        // the confirmation: cancel keeps the user signed in
        ui.click("amb_dialog_noBtn");
        assertTrue(ui.sent.isEmpty());
        ui.click(logout).click("amb_dialog_yesBtn");
        assertTrue(ui.waitUntil(() -> signInPageOpen(ui), 60000));
        assertTrue(ui.current() instanceof AuthorizationActivity);
    }
}
