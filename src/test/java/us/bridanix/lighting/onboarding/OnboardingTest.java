package us.bridanix.lighting.onboarding;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.iotivity.base.SimulatedNetwork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.CloudService;
import standin.DeviceService;
import standin.HomeWifi;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.ui.dashboard.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Adding a device (issue 9): from its QR code to the Devices tab, and the ways it ends early. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OnboardingTest {
    private final String picture = System.getProperty("camera.picture");

    @After
    public void cameraBack() {
        System.setProperty("camera.picture", picture);
    }

    /** Signed in, on the Devices tab, the user taps "+" and holds the camera to the device's QR code. */
    private static Ui scanFromDashboard() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        if (Ui.find("Got it") != null) {
            ui.click("Got it");
        }
        ui.click("icon_action");
        if (!ui.waitUntil("device_setup_name_edittext", 15000)) {
            debug(ui);
        }
        assertNotNull("the name screen", Ui.find("device_setup_name_edittext"));
        return ui;
    }

    /** Names the device, follows the instructions; the phone joins the device, which lists the networks it sees. */
    private static void nameAndInstructions(Ui ui, String name) {
        ui.type("device_setup_name_edittext", name).click("device_setup_submit");
        assertTrue("the instructions", ui.waitUntil("instructions_next_button", 5000));
        ui.click("instructions_next_button");
        assertTrue("the device's network list", ui.waitUntil(HomeWifi.HOME_SSID, 20000));
        assertNotNull(Ui.find(HomeWifi.OPEN_SSID));
    }

    static void debug(Ui ui) {
        for (android.view.View root : Ui.roots()) {
            printTree(root, "");
        }
        Thread.getAllStackTraces().forEach((t, st) -> {
            System.out.println("THREAD " + t.getName() + " " + t.getState());
            for (int i = 0; i < Math.min(st.length, 30); i++) System.out.println("    " + st[i]);
        });
    }

    static void printTree(android.view.View v, String indent) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        System.out.println(indent + v.getClass().getSimpleName() + (v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) printTree(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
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
        assertTrue("the success screen", ui.waitUntil("onboarding_complete", 60000));

        Map<String, Object> sent = DeviceService.credentials();
        assertEquals(HomeWifi.HOME_SSID, sent.get("ssid"));
        assertEquals(HomeWifi.HOME_PASSWORD, sent.get("passphrase"));
        assertTrue("owned over OCF", SimulatedNetwork.find(DeviceService.HOME_IP).owned);
        JsonObject module = CloudService.module(commissionedId());
        assertEquals("Desk Lamp", module.get("name").getAsString());

        ui.click("onboarding_complete");
        assertTrue(ui.current() instanceof MainActivity);
        if (!ui.waitUntil("Desk Lamp", 10000)) {
            debug(ui);
        }
        assertNotNull("in the Devices tab", Ui.find("Desk Lamp"));
    }

    @Test
    public void openNetworkAsksToConfirm() {
        Ui ui = scanFromDashboard();
        nameAndInstructions(ui, "Porch Light 2");
        ui.click(HomeWifi.OPEN_SSID);
        assertTrue("the open network alert", ui.waitUntil("Cancel", 5000));
        ui.click("Cancel");
        assertNull("nothing sent after cancel", DeviceService.credentials());
        assertNotNull("still on the list", Ui.find(HomeWifi.OPEN_SSID));

        ui.click(HomeWifi.OPEN_SSID);
        assertTrue(ui.waitUntil("OK", 5000));
        ui.click("OK");
        assertTrue("the success screen", ui.waitUntil("onboarding_complete", 60000));
        assertEquals(HomeWifi.OPEN_SSID, DeviceService.credentials().get("ssid"));
        assertEquals("Open", DeviceService.credentials().get("security"));
        assertFalse(DeviceService.credentials().containsKey("passphrase"));
    }

    @Test
    public void wrongQrCodeEndsInErrorAlert() throws IOException, WriterException {
        File wrong = File.createTempFile("qr", ".png");
        wrong.deleteOnExit();
        BitMatrix code = new QRCodeWriter().encode("LWPXX_286D971A2B3C", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", wrong);
        System.setProperty("camera.picture", wrong.getPath());
        int modules = CloudService.requests("POST /");

        Ui ui = scanFromDashboard_wrong();
        ui.click("Cancel");
        assertTrue("back on the dashboard", ui.waitUntil(() -> ui.current() instanceof MainActivity, 5000));
        assertEquals("no device added", modules, CloudService.requests("POST /"));
    }

    private static Ui scanFromDashboard_wrong() {
        Ui ui = Ui.signedIn();
        ui.click("Devices").click("icon_action");
        assertTrue("the QR code error", ui.waitUntil("Try Again", 15000));
        return ui;
    }
}
