package us.bridanix.lighting.cloud;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.iotivity.base.SimulatedNetwork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.CloudService;
import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.device.Dimmer;
import us.bridanix.lighting.device.LightEndpoint;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cloud's jobs from the start, as a signed-in user (the cloud stand-in serves stubs/hosts/home.json):
 * the dashboard's device list, the app config, renaming a device, deleting one, a state change pushed on
 * the websocket; then the rules they rest on.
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

    /** Signed in, on the Devices tab, the launch ended (its alerts answered) and the row shown. */
    private void devicesTab(String row) {
        devicesTab(row, false);
    }

    /**
     * As Ui.signedIn(), then the Devices tab; away: the phone is away from home (no light answers on the
     * local network, the rows show what the cloud says), set after the launch's Hosts.start.
     */
    private void devicesTab(String row, boolean away) {
        ui = Ui.launch();
        if (away) {
            ui.perform("away");
        }
        ui.acceptTermsAndSignIn().click("Devices");
        assertTrue("the launch did not end", ui.finishLaunch(30000));
        assertTrue("no row " + row, ui.waitUntil(row, 30000));
    }

    /**
     * Answers what is left open and lets a running cloud refresh end: a dialog left open blocks the
     * app's alert queue, and the devices are back on the local network.
     */
    @After
    public void quiet() {
        SimulatedNetwork.reset();
        long[] last = {System.currentTimeMillis()};
        if (ui != null) {
            ui.waitUntil(() -> {
                if (Ui.find("amb_dialog_yesBtn") != null || DeviceManager.INSTANCE.isUpdatingClouds()) {
                    if (Ui.find("amb_dialog_yesBtn") != null) {
                        ui.click("amb_dialog_yesBtn");
                    }
                    last[0] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - last[0] > 1000;
            }, 20000);
        }
    }

    /** The icon (font glyph) shown in the row of the device with this label. */
    private static String icon(String text) {
        View label = Ui.find(text);
        if (label == null) {
            return null;
        }
        View row = (View) label.getParent();
        return ((TextView) row.findViewById(us.bridanix.ambient.R.id.fontIcon)).getText().toString();
    }

    private static String tag(JsonObject module, String key) {
        for (JsonElement tag : module.getAsJsonArray("tags")) {
            if (key.equals(tag.getAsJsonObject().get("key").getAsString())) {
                return tag.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    /** The cloud side of a device in the app's list. */
    private static LightEndpoint cloudSide(String moduleId) {
        return DeviceManager.INSTANCE.findDeviceById(moduleId).getViewModel().getDeviceModel();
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
        ui = Ui.launch();
        assertTrue(ui.waitUntil("accept_button", 30000));
        ui.click("have_read_button").click("accept_button");
        // the first visit's help comes first; then the config's message
        assertTrue(ui.waitUntil(() -> {
            if (Ui.find("Got it") != null) {
                ui.click("Got it");
            }
            return Ui.find(ALERT) != null;
        }, 60000));
        ui.click("OK");
        assertTrue(ui.finishLaunch(60000));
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
        assertTrue(ui.waitUntil("Front Door", 30000));
        assertEquals("\u25b3", icon("Front Door"));
        JsonObject module = CloudService.module(PORCH);
        assertEquals("Front Door", module.get("name").getAsString());
        assertEquals("25b2", tag(module, "deviceIconOn"));
        assertEquals("25b3", tag(module, "deviceIconOff"));
    }

    @Test
    public void deletingADeviceRemovesItInTheCloudAndFromTheList() {
        devicesTab("Living Room Outlet");
        ui.click("Living Room Outlet").click("\u232b");
        assertTrue(ui.waitUntil("Delete", 15000));
        ui.click("Delete");
        assertTrue(ui.waitUntil(() -> Ui.find("Living Room Outlet") == null, 30000));
        assertNull(CloudService.module(OUTLET));
        assertNotNull(Ui.find("Porch"));
    }

    @Test
    public void aStateChangePushedOnTheWebsocketUpdatesTheRow() {
        devicesTab("Porch", true);
        assertTrue(ui.waitUntil(() -> CloudService.sockets() > 0, 30000));
        CloudService.pushState(PORCH, "on", null);
        assertTrue(ui.waitUntil(() -> "\u26ab".equals(icon("Porch")), 15000));
    }

    /** The config is fetched on first use: an error answer leaves it for the next use, a failed call gives up. */
    @Test
    public void appConfigFetchRetriesOnTheNextUseAfterAnErrorAndNotAfterAFailure() {
        Hosts.start();
        AppConfigHelper.setLoaded(AppConfigHelper.instance, null);
        CloudService.fail(APP_CONFIG, 503, 100);
        assertNull(AppConfigHelper.instance.getFirmwareVersion());
        CloudService.fail(APP_CONFIG, 503, 0);
        assertEquals("2.1.0.8", AppConfigHelper.instance.getFirmwareVersion());
        assertTrue(CloudService.requests(APP_CONFIG) >= 2);

        AppConfigHelper.setLoaded(AppConfigHelper.instance, null);
        CloudService.fail(APP_CONFIG, 0, 100);
        assertNull(AppConfigHelper.instance.getFirmwareVersion());
        CloudService.fail(APP_CONFIG, 0, 0);
        int calls = CloudService.requests(APP_CONFIG);
        assertNull(AppConfigHelper.instance.getFirmwareVersion());
        assertEquals(calls, CloudService.requests(APP_CONFIG));
    }

    /** The websocket's events: off, a level alone (switches on), faulted, a module removed and associated again. */
    @Test
    public void websocketEventsAreParsedIntoTheDevices() {
        devicesTab("Porch", true);
        assertTrue(ui.waitUntil(() -> CloudService.sockets() > 0, 30000));
        CloudService.pushState(KITCHEN, "off", null);
        assertTrue(ui.waitUntil(() -> !cloudSide(KITCHEN).isPowerOn(), 15000));
        CloudService.pushState(KITCHEN, null, 30);
        assertTrue(ui.waitUntil(() -> ((Dimmer) DeviceManager.INSTANCE.findDeviceById(KITCHEN)).getLevel() == 30, 15000));
        assertTrue(cloudSide(KITCHEN).isPowerOn());
        CloudService.pushState(PORCH, "faulted", null);
        assertTrue(ui.waitUntil(() -> cloudSide(PORCH).isLoadFaulted(), 15000));

        CloudService.pushAssociation(OUTLET, "Remove");
        assertTrue(ui.waitUntil(() -> DeviceManager.INSTANCE.findDeviceById(OUTLET) == null, 15000));
        CloudService.pushAssociation(OUTLET, "Create");
        assertTrue(ui.waitUntil(() -> DeviceManager.INSTANCE.findDeviceById(OUTLET) != null, 30000));
    }
}
