package us.bridanix.lighting.onboarding;

import android.app.AlertDialog;
import android.app.Dialog;

import com.google.gson.JsonObject;

import org.iotivity.base.SimulatedNetwork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.CloudService;
import standin.DeviceService;
import standin.HomeWifi;
import us.bridanix.lighting.AppProcess;
import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.ui.onboarding.OnBoardingActivity;
import us.bridanix.lighting.ui.dashboard.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Adding a device: from its QR code to the Devices tab, and the ways it ends early. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnboardingTest {
    private static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    private final String picture = System.getProperty("camera.picture");

    @After
    public void cameraBack() {
        System.setProperty("camera.picture", picture);
    }

    /** Signed in, on the Devices tab, the user taps "+" and holds the camera to the device's QR code. */
    private static Ui scanFromDashboard() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        // the tab's first-visit help comes from a background thread; unanswered, it holds back onboarding's alerts
        assertTrue("the Devices tab's help", ui.waitUntil("Got it", 30000));
        ui.answerAlerts();
        ui.click("icon_action");
        assertTrue("the name screen", ui.waitUntil("device_setup_name_edittext", 30000));
        return ui;
    }

    /** Names the device, follows the instructions; the phone joins the device, which lists the networks it sees. */
    private static void nameAndInstructions(Ui ui, String name) {
        ui.type("device_setup_name_edittext", name).click("device_setup_submit");
        assertTrue("the instructions", ui.waitUntil("instructions_next_button", 20000));
        ui.click("instructions_next_button");
        assertTrue("the device's network list", ui.waitUntil(HomeWifi.HOME_SSID, 60000));
        assertNotNull(Ui.find(HomeWifi.OPEN_SSID));
    }

    /** The moduleId the device was commissioned with (the cloud's id, written to it over OCF). */
    private static String commissionedId() {
        for (SimulatedNetwork.Resource resource : SimulatedNetwork.find(DeviceService.HOME_IP).resources) {
            if (resource.rep.containsKey("x.com.bridanix.id")) {
                return (String) resource.rep.get("x.com.bridanix.id");
            }
        }
        return null;
    }

    @Test
    public void qrCodeAddsDeviceToHomeNetworkAndCloud() {
        Ui ui = scanFromDashboard();
        nameAndInstructions(ui, "Desk Lamp");
        ui.click(HomeWifi.HOME_SSID);
        ui.type("credentialsDialog_password_editText", HomeWifi.HOME_PASSWORD).click("credentialsDialog_yes_button");
        assertTrue("the success screen", ui.waitUntil("onboarding_complete", 90000));

        Map<String, Object> sent = DeviceService.credentials();
        assertEquals(HomeWifi.HOME_SSID, sent.get("ssid"));
        assertEquals(HomeWifi.HOME_PASSWORD, sent.get("passphrase"));
        assertTrue("owned over OCF", SimulatedNetwork.find(DeviceService.HOME_IP).owned);
        JsonObject module = CloudService.module(commissionedId());
        assertEquals("Desk Lamp", module.get("name").getAsString());

        ui.click("onboarding_complete");
        assertTrue("back on the dashboard", ui.waitUntil(() -> ui.current() instanceof MainActivity, 30000));
        assertTrue("in the Devices tab", ui.waitUntil("Desk Lamp", 30000));
        // the dashboard's refresh ends, its search of the home network finding the new device there
        assertTrue("the refresh", ui.finishLaunch(30000));
        // the phone has Google Play services: the camera screen's check shows no Play services alert
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a Play services alert", dialog instanceof AlertDialog
                    && String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getMessage()).contains("Google Play services"));
        }
    }

    @Test
    public void openNetworkAsksToConfirm() {
        Ui ui = scanFromDashboard();
        nameAndInstructions(ui, "Porch Light 2");
        ui.click(HomeWifi.OPEN_SSID);
        assertTrue("the open network alert", ui.waitUntil("Cancel", 20000));
        ui.click("Cancel");
        assertNull("nothing sent after cancel", DeviceService.credentials());
        assertNotNull("still on the list", Ui.find(HomeWifi.OPEN_SSID));

        ui.click(HomeWifi.OPEN_SSID);
        assertTrue(ui.waitUntil("OK", 20000));
        ui.click("OK");
        assertTrue("the success screen", ui.waitUntil("onboarding_complete", 90000));
        assertEquals(HomeWifi.OPEN_SSID, DeviceService.credentials().get("ssid"));
        assertEquals("Open", DeviceService.credentials().get("security"));
        assertFalse(DeviceService.credentials().containsKey("passphrase"));
    }

    /** The start's way in: -Dapp.activity=us.bridanix.lighting.ui.onboarding.OnBoardingActivity. */
    private static Ui scanner() {
        Hosts.start();
        AppProcess.restart();
        return new Ui(Robolectric.buildActivity(OnBoardingActivity.class).setup());
    }

    @Test
    public void wrongQrCodeEndsInErrorAlert() {
        // a code of the right shape but of no product the app knows (LWPXX_...)
        System.setProperty("camera.picture", new File(new File(picture).getParentFile(), "wrong-qr.png").getPath());

        Ui ui = scanner();
        assertTrue("the error alert", ui.waitUntil("This QR code is not from a supported device.", 30000));
        ui.click("Cancel");
        assertTrue("closed", ui.waitUntil(() -> ui.current().isFinishing(), 20000));
        assertNull("nothing sent to the device", DeviceService.credentials());
        assertEquals("no device added", 0, CloudService.requests("POST /modules"));
    }

    @Test
    public void deviceNeverFoundOnHomeNetworkEndsInErrorAlert() {
        Ui ui = scanner();
        DeviceService.setJoins(false);
        assertTrue("the name screen", ui.waitUntil("device_setup_name_edittext", 30000));
        nameAndInstructions(ui, "Desk Lamp");
        ui.click(HomeWifi.HOME_SSID);
        ui.type("credentialsDialog_password_editText", HomeWifi.HOME_PASSWORD).click("credentialsDialog_yes_button");
        // the app looks for the device by mDNS and OCF for 60 s
        assertTrue("the error alert", ui.waitUntil("Setup Error", 120000));
        assertEquals(HomeWifi.HOME_SSID, DeviceService.credentials().get("ssid"));
        ui.click("Cancel");
        assertTrue("closed", ui.waitUntil(() -> ui.current().isFinishing(), 20000));
        assertNull("not on the network", SimulatedNetwork.find(DeviceService.HOME_IP));
        assertEquals("no device added", 0, CloudService.requests("POST /modules"));
        assertEquals("the phone is back home", HomeWifi.HOME_SSID, HomeWifi.phoneNetwork());
    }

    /** Renaming an existing device (its edit screen, DeviceEditActivity): an empty name or another device's is refused. */
    @Test
    public void renamingRefusesAnEmptyOrDuplicateName() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        assertTrue(ui.finishLaunch(30000));
        assertTrue(ui.waitUntil("Porch", 30000));
        ui.click("Porch").click("\u270e");
        assertTrue("the edit screen", ui.waitUntil("device_setup_name_edittext", 20000));
        ui.click("device_setup_name_clear");
        assertFalse("no submit without a name", ui.view("device_setup_submit").isEnabled());
        ui.type("device_setup_name_edittext", "kitchen").click("device_setup_submit");
        assertTrue("refused", ui.waitUntil(() -> "That name is already used by one of your devices. Please enter a unique name."
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse("still editing", ui.current().isFinishing());
        assertEquals("Porch", CloudService.module(PORCH).get("name").getAsString());
    }
}
