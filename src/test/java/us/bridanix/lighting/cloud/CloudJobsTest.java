package us.bridanix.lighting.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import org.iotivity.base.SimulatedNetwork;

import standin.CloudService;
import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.device.Dimmer;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cloud's jobs from the start, as a signed-in user (the stand-in cloud serves stubs/hosts/home.json):
 * the dashboard's device list, the app config, renaming a device, deleting one, state changes pushed on
 * the websocket; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudJobsTest {
    static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    static final String KITCHEN = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c62";
    static final String OUTLET = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c63";
    static final String APP_CONFIG = "GET /pld/api/v1/scenes/AppConfig";
    static final String ALERT = "Scheduled maintenance of the lighting cloud on Sunday night.";

    private Ui ui;

    /** Signed in (terms, sign-in page) and on the Devices tab until the row shows; the dialogs on the way answered. */
    private void devicesTab(String row) {
        ui = Ui.signedIn();
        ui.click("Devices");
        assertTrue("not shown: " + row, ui.waitUntil(() -> answered() && Ui.find(row) != null, 30000));
        quiet();
    }

    /** Confirms a shown first-visit help or ad hoc message; always true. */
    private boolean answered() {
        return answered("Got it") && answered("OK");
    }

    private boolean answered(String button) {
        if (Ui.find(button) != null) {
            ui.click(button);
        }
        return true;
    }

    /** The phone is away from home: no device answers on the local network, the rows show what the cloud says. */
    private static void awayFromHome() {
        for (SimulatedNetwork.Device device : SimulatedNetwork.devices()) {
            device.online = false;
        }
    }

    /**
     * Answers the dialogs and lets a running cloud refresh end, until both have been quiet for a second:
     * what a test leaves running (an open dialog blocks the app's alert queue) would reach the next one.
     */
    @After
    public void quiet() {
        SimulatedNetwork.reset();
        long end = System.currentTimeMillis() + 20000;
        for (long quiet = System.currentTimeMillis(); ui != null && System.currentTimeMillis() - quiet < 1000
                && System.currentTimeMillis() < end; ui.waitFor(100)) {
            if (Ui.find("Got it") != null || Ui.find("OK") != null || DeviceManager.INSTANCE.isUpdatingClouds()) {
                answered();
                quiet = System.currentTimeMillis();
            }
        }
    }

    /** The shown row (ConstraintLayout) of the device with this label. */
    private static ViewGroup row(String label) {
        View view = Ui.find(label);
        return view == null ? null : (ViewGroup) view.getParent();
    }

    private static String icon(String label) {
        return ((TextView) row(label).findViewById(us.bridanix.ambient.R.id.fontIcon)).getText().toString();
    }

    private static String tag(JsonObject module, String key) {
        for (JsonElement tag : module.getAsJsonArray("tags")) {
            if (key.equals(tag.getAsJsonObject().get("key").getAsString())) {
                return tag.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    @Test
    public void dashboardLoadsThePlantsModulesFromTheCloud() {
        devicesTab("Porch");
        assertNotNull(Ui.find("Kitchen"));
        assertNotNull(Ui.find("Living Room Outlet"));
        assertTrue(CloudService.requests("GET /plants/3c5e9a7f1b2d4c6e8f0a1b2c3d4e5f60/modules") >= 1);
        // the icons the cloud keeps as hex show as glyphs: the porch switch is off, the kitchen dimmer on
        assertEquals("\u26aa", icon("Porch"));
        assertEquals("\u2666", icon("Kitchen"));
    }

    @Test
    public void appConfigUserAlertFirmwareAndRatingRulesTakeEffect() {
        ui = Ui.signedIn();
        assertTrue(ui.waitUntil(() -> answered("Got it") && Ui.find(ALERT) != null, 30000));
        ui.click("OK");
        assertEquals("2.1.0.8", AppConfigHelper.instance.getFirmwareVersion());
        // the rating rules of the config: prerequisites 0 and 5, trigger 2
        ui.start("us.bridanix.lighting.ui.settings.RateAppConditionsActivity");
        assertTrue(((CheckBox) ui.view("All devices online")).isChecked());
        assertTrue(((CheckBox) ui.view("5 Device control successes")).isChecked());
        assertFalse(((CheckBox) ui.view("Onboarding success")).isChecked());
        assertTrue(((CheckBox) ui.view("Device control")).isChecked());
        assertFalse(((CheckBox) ui.view("Scene creation")).isChecked());
    }

    @Test
    public void renamingADeviceAndChoosingItsIconIsSavedToTheCloud() {
        devicesTab("Porch");
        ui.click("Porch").click("\u270e");
        ui.type("device_setup_name_edittext", "Front Door");
        ui.click("Desk Lamp").click("device_setup_submit");
        assertTrue(ui.waitUntil("Front Door", 10000));
        assertEquals("\u25b3", icon("Front Door"));
        JsonObject module = CloudService.module(PORCH);
        assertEquals("Front Door", module.get("name").getAsString());
        assertEquals("25b2", tag(module, "deviceIconOn"));
        assertEquals("25b3", tag(module, "deviceIconOff"));
    }

    @Test
    public void deletingADeviceRemovesItInTheCloudAndFromTheList() {
        devicesTab("Living Room Outlet");
        System.out.println("DBG trash " + System.currentTimeMillis());
        ui.click("Living Room Outlet").click("\u232b");
        if (!ui.waitUntil("Delete", 5000)) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                StringBuilder sb = new StringBuilder();
                for (StackTraceElement e : t.getValue()) sb.append("\n    ").append(e);
                if (sb.indexOf("bridanix") >= 0) System.out.println("THREAD " + t.getKey().getName() + sb);
            }
            throw new AssertionError("no Delete");
        }
        System.out.println("DBG delete shown " + System.currentTimeMillis());
        ui.click("Delete");
        System.out.println("DBG delete clicked " + System.currentTimeMillis());
        assertTrue(ui.waitUntil(() -> Ui.find("Living Room Outlet") == null, 10000));
        assertNull(CloudService.module(OUTLET));
        assertNotNull(Ui.find("Porch"));
    }

    @Test
    public void aStateChangePushedOnTheWebsocketUpdatesTheRow() {
        awayFromHome();
        devicesTab("Porch");
        assertTrue(ui.waitUntil(() -> CloudService.sockets() > 0, 10000));
        CloudService.pushState(PORCH, "on", null);
        assertTrue(ui.waitUntil(() -> "\u26ab".equals(icon("Porch")), 5000));
    }

    /** The config is fetched on first use: an error answer leaves it for the next use, a failed call gives up. */
    @Test
    public void appConfigFetchRetriesOnTheNextUseAfterAnErrorAndNotAfterAFailure() {
        Hosts.start();
        AppConfigHelper.setLoaded(AppConfigHelper.instance, null);
        CloudService.fail(APP_CONFIG, 503, 1);
        assertNull(AppConfigHelper.instance.getFirmwareVersion());
        assertEquals("2.1.0.8", AppConfigHelper.instance.getFirmwareVersion());
        assertEquals(2, CloudService.requests(APP_CONFIG));

        AppConfigHelper.setLoaded(AppConfigHelper.instance, null);
        CloudService.fail(APP_CONFIG, 0, 1);
        assertNull(AppConfigHelper.instance.getFirmwareVersion());
        assertNull(AppConfigHelper.instance.getFirmwareVersion());
        assertEquals(3, CloudService.requests(APP_CONFIG));
    }

    /** What the websocket's events do: level alone switches on, faulted, a module removed and added again. */
    @Test
    public void websocketEventsAreParsedIntoTheDevices() {
        awayFromHome();
        devicesTab("Porch");
        assertTrue(ui.waitUntil(() -> CloudService.sockets() > 0, 10000));
        CloudService.pushState(KITCHEN, "off", null);
        assertTrue(ui.waitUntil(() -> !DeviceManager.INSTANCE.findDeviceById(KITCHEN).getViewModel().isPowerOn(), 5000));
        CloudService.pushState(KITCHEN, null, 30);
        assertTrue(ui.waitUntil(() -> ((Dimmer) DeviceManager.INSTANCE.findDeviceById(KITCHEN)).getLevel() == 30, 5000));
        assertTrue(DeviceManager.INSTANCE.findDeviceById(KITCHEN).getViewModel().isPowerOn());
        CloudService.pushState(PORCH, "faulted", null);
        assertTrue(ui.waitUntil(() -> ((BaseDevice) DeviceManager.INSTANCE.findDeviceById(PORCH)).getViewModel().isLoaded(), 5000));

        CloudService.pushAssociation(OUTLET, "Remove");
        assertTrue(ui.waitUntil(() -> DeviceManager.INSTANCE.findDeviceById(OUTLET) == null, 5000));
        CloudService.pushAssociation(OUTLET, "Create");
        assertTrue(ui.waitUntil(() -> DeviceManager.INSTANCE.findDeviceById(OUTLET) != null, 10000));
    }
}
