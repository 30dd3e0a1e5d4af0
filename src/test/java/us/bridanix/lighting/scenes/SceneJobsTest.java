package us.bridanix.lighting.scenes;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.iotivity.base.SimulatedNetwork;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CloudService;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.model.ScheduleType;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.ui.scenes.ScenesWizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The scene jobs from the start (signed in, on the Scenes tab of the simulated home: Porch (switch),
 * Kitchen (dimmer), Living Room Outlet, the scene Evening), through ScenesWizardActivity and the scene
 * rows, against the cloud stand-in and the simulated lights.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneJobsTest {
    static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    static final String KITCHEN = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c62";
    static final String HOME = System.getProperty("cloud.data");

    @After
    public void homeBack() {
        System.setProperty("cloud.data", HOME);
    }

    /**
     * Signed in, on the Scenes tab, the first launch's alerts answered. With a pair, the cloud also
     * holds the scene "Movie Night": its start (7:30 PM on weekdays: Porch on, Kitchen at 40) and its
     * end (no schedule: both off), and the tab lists it.
     */
    static Ui scenesTab(boolean pair) {
        return scenesTab(pair, "None");
    }

    /** As {@link #scenesTab(boolean)}, the pair's start scene with this action ("Turn On": every device on). */
    static Ui scenesTab(boolean pair, String startAction) {
        if (pair) {
            try {
                JsonObject home = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME).toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                home.getAsJsonArray("scenes").add(scene("a1000000000000000000000000000001", "START", true, 40, startAction));
                home.getAsJsonArray("scenes").add(scene("a1000000000000000000000000000002", "END", false, 100, "None"));
                File file = File.createTempFile("home-scenes", ".json");
                file.deleteOnExit();
                Files.write(file.toPath(), home.toString().getBytes(StandardCharsets.UTF_8));
                System.setProperty("cloud.data", file.getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Ui ui = Ui.signedIn();
        ui.click("Scenes");
        assertTrue(ui.waitUntil("Evening", 60000));
        assertTrue(!pair || ui.waitUntil("Movie Night", 60000)); // the pair the jobs and the wizard's name check rely on
        while (ui.waitUntil(() -> Ui.find("Got it") != null || Ui.find("OK") != null, 1500)) {
            ui.click(Ui.find("Got it") != null ? "Got it" : "OK");
        }
        return ui;
    }

    private static JsonObject scene(String id, String bindingState, boolean on, int level, String action) {
        JsonObject scene = JsonParser.parseString("{'payload':{'plantId':'3c5e9a7f1b2d4c6e8f0a1b2c3d4e5f60',"
                + "'name':'Movie Night','deviceIds':['" + PORCH + "','" + KITCHEN + "'],'sceneDevices':["
                + "{'state':{'state':'" + (on ? "on" : "off") + "'},'eliotModuleId':'" + PORCH + "','macAddress':'b4e62d102001','deviceId':''},"
                + "{'state':{'state':'" + (on ? "on" : "off") + "','level':" + level + "},'eliotModuleId':'" + KITCHEN + "','macAddress':'b4e62d102002','deviceId':''}],"
                + "'bindingKey':'1700000000000','bindingState':'" + bindingState + "','icon':'BEDROOM'},"
                + "'users':[],'rToken':'','targetPath':'deviceIds'}").getAsJsonObject();
        scene.addProperty("id", id);
        JsonObject payload = scene.getAsJsonObject("payload");
        if (on) {
            payload.add("schedule", JsonParser.parseString("{'action':'" + action + "','type':'time','triggerTime':'19:30',"
                    + "'location':'41.8857, -87.6225','timezone':'America/Chicago','days':'1,2,3,4,5'}"));
        } else {
            payload.addProperty("disableSchedule", true);
            payload.add("disabledSchedule", JsonParser.parseString("{'action':'None','triggerTime':'','days':'1,2,3,4,5'}"));
        }
        return scene;
    }

    /** The scenes the cloud holds with this name, in the order they were made. */
    static JsonArray cloudScenes(String name) {
        JsonArray found = new JsonArray();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bridanix.cloud.host") + "/pld/api/v1/scenes").openConnection();
            try (InputStream in = c.getInputStream()) {
                for (JsonElement scene : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                    if (scene.getAsJsonObject().getAsJsonObject("payload").get("name").getAsString().equals(name)) {
                        found.add(scene);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    static JsonObject payload(JsonArray scenes, String bindingState) {
        for (JsonElement scene : scenes) {
            JsonObject payload = scene.getAsJsonObject().getAsJsonObject("payload");
            if (payload.get("bindingState").getAsString().equals(bindingState)) {
                return payload;
            }
        }
        throw new AssertionError("no " + bindingState + " scene in " + scenes);
    }

    /** "on" / "off" and the level (or null) the scene gives the module. */
    static String device(JsonObject payload, String moduleId) {
        for (JsonElement device : payload.getAsJsonArray("sceneDevices")) {
            JsonObject d = device.getAsJsonObject();
            if (d.get("eliotModuleId").getAsString().equals(moduleId)) {
                JsonObject state = d.getAsJsonObject("state");
                return state.get("state").getAsString() + (state.has("level") ? " " + state.get("level").getAsInt() : "");
            }
        }
        return null;
    }

    /** The wizard's next page, once it shows the view (id or text) the user goes on with. */
    static void next(Ui ui, String shows) {
        ui.click("nextButton");
        assertTrue(shows, ui.waitUntil(shows, 30000));
    }

    /** The time picker the start (or end) time's "Custom" opened: the user sets the time and taps OK. */
    static void pickTime(Ui ui, int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ui.settle();
    }

    static String text(String idOrText) {
        return ((TextView) Ui.find(idOrText)).getText().toString();
    }

    @Test
    public void createsAScheduledSceneOfTwoDevices() {
        Ui ui = scenesTab(false);
        ui.click("font_icon"); // the toolbar's "+"
        assertTrue(ui.current() instanceof ScenesWizardActivity);
        ui.type("scene_name_editText", "Movie Night");
        ui.click("Bedroom");
        next(ui, "Custom");
        ui.click("Custom");
        pickTime(ui, 7, 30);
        assertEquals("Weekdays", text("daysSubtitleTextView"));
        next(ui, "switch_button@Kitchen");
        ui.click("switch_button@Porch").click("switch_button@Kitchen");
        next(ui, "seekBar@Kitchen");
        ui.slide("seekBar@Kitchen", 40);
        next(ui, "reviewConfirmButton");
        assertEquals("SUMMARY", text("customToolbar_title_textView"));
        ui.click("reviewConfirmButton");

        assertTrue(ui.waitUntil(() -> cloudScenes("Movie Night").size() == 2, 30000));
        JsonObject start = payload(cloudScenes("Movie Night"), "START");
        assertEquals("time", start.getAsJsonObject("schedule").get("type").getAsString());
        assertEquals("7:30", start.getAsJsonObject("schedule").get("triggerTime").getAsString());
        assertEquals("1,2,3,4,5", start.getAsJsonObject("schedule").get("days").getAsString());
        assertEquals("BEDROOM", start.get("icon").getAsString());
        assertTrue(device(start, PORCH).startsWith("on"));
        assertEquals("on 40", device(start, KITCHEN));
        assertTrue(device(payload(cloudScenes("Movie Night"), "END"), KITCHEN).startsWith("off"));
        assertTrue(ui.waitUntil("Movie Night", 30000));
        assertTrue(ui.waitUntil(() -> !(ui.current() instanceof ScenesWizardActivity), 30000));
    }

    /** The minutes picker's longest offset, an hour before sunset, is stored as hours and minutes. */
    @Test
    public void anOffsetOfAnHourIsStoredAsOneHour() {
        SceneModel model = new SceneModel();
        model.getPayload().setPlantId("3c5e9a7f1b2d4c6e8f0a1b2c3d4e5f60");
        SceneViewModel scene = new SceneViewModel(model);
        scene.setScheduleType(ScheduleType.SUNSET);
        scene.setOffset(-60);
        assertTrue(scene.getComparisonString(), scene.getComparisonString().contains("\"triggerOffset\":\"-01:00\""));
        assertEquals(-60, (int) scene.getOffset());
    }

    @Test
    public void refusesAShortOddOrTakenName() {
        // (without the Movie Night pair: the test before, the edit's, may still be renaming that pair as
        // this launch loads it; the sample scene Evening stays as it is)
        Ui ui = scenesTab(false);
        ui.click("font_icon");
        ui.type("scene_name_editText", "M");
        assertEquals("Scene Name must be at lest 2 characters long.", text("scene_title_textView"));
        assertFalse(ui.view("nextButton").isEnabled());
        ui.type("scene_name_editText", "Movie #1");
        assertEquals("Scene Name 'Movie #1' can contain only letters, numbers, spaces, and '- characters.", text("scene_title_textView"));
        assertFalse(ui.view("nextButton").isEnabled());
        ui.type("scene_name_editText", "Evening");
        assertEquals("Scene Name 'Evening' is already used.  Please enter a unique name.", text("scene_title_textView"));
        assertFalse(ui.view("nextButton").isEnabled());
        ui.type("scene_name_editText", "Movie Time");
        assertTrue(Ui.find("scene_title_textView") == null);
        assertTrue(ui.view("nextButton").isEnabled());
    }

    @Test
    public void editsASceneFromItsReviewPage() {
        Ui ui = scenesTab(true);
        ui.click("Movie Night"); // opens the row's buttons
        ui.click("fontIcon1"); // the pencil
        assertTrue(ui.current() instanceof ScenesWizardActivity);
        assertEquals("SUMMARY", text("customToolbar_title_textView"));
        ui.click("scene_icon_label_textView");
        assertTrue(ui.waitUntil("scene_name_editText", 30000));
        ui.type("scene_name_editText", "Movie Time");
        ui.click("backButton");
        assertTrue(ui.waitUntil("reviewConfirmButton", 30000));
        ui.click("reviewConfirmButton");

        assertTrue(ui.waitUntil(() -> cloudScenes("Movie Time").size() == 2, 30000));
        assertEquals(2, CloudService.requests("PUT /pld/api/v1/scenes/"));
        assertEquals("on 40", device(payload(cloudScenes("Movie Time"), "START"), KITCHEN));
        assertTrue(ui.waitUntil("Movie Time", 30000));
    }

    /** On the review page, the start scene's action ("Turn On", under its devices) opens the start's device actions. */
    @Test
    public void theReviewPagesActionOpensTheStartActions() {
        Ui ui = scenesTab(true, "Turn On");
        ui.click("Movie Night");
        ui.click("fontIcon1");
        assertEquals("SUMMARY", text("customToolbar_title_textView"));
        ui.click("editScene_levelLabel_textView");
        assertTrue(ui.waitUntil(() -> "DEVICE ACTIONS".equals(text("customToolbar_title_textView")), 30000));
    }

    @Test
    public void deletesBothPartsOfASceneAfterConfirming() {
        Ui ui = scenesTab(true);
        ui.click("Movie Night");
        ui.click("fontIcon1");
        ui.click("deleteButton");
        assertTrue(ui.waitUntil("Delete this scene?", 30000));
        ui.click("✓");

        assertTrue(ui.waitUntil(() -> cloudScenes("Movie Night").size() == 0, 30000));
        assertEquals(2, CloudService.requests("DELETE /pld/api/v1/scenes/"));
        assertTrue(ui.waitUntil(() -> Ui.find("Movie Night") == null, 30000));
        assertTrue(ui.waitUntil(() -> !(ui.current() instanceof ScenesWizardActivity), 30000));
    }

    /**
     * The device is on (at the level) as the scene says: the light itself, set over the local network, or,
     * when the app has not found it there (yet), its module in the cloud, which commands the light.
     */
    private static boolean isOn(String moduleId, String ip, Integer level) {
        java.util.Map<String, Object> light = SimulatedNetwork.find(ip).resources.get(0).rep;
        if (Boolean.TRUE.equals(light.get("x.com.bridanix.power")) && (level == null || level.equals(light.get("x.com.bridanix.level")))) {
            return true;
        }
        JsonObject module = CloudService.module(moduleId);
        return "on".equals(module.get("status").getAsString()) && (level == null || module.toString().contains("{\"key\":\"level\",\"value\":\"" + level + "\"}"));
    }

    @Test
    public void runsASceneFromItsRow() {
        Ui ui = scenesTab(true);
        ui.click("fontIcon@Movie Night");

        assertTrue(ui.waitUntil(() -> isOn(PORCH, "192.0.2.21", null) && isOn(KITCHEN, "192.0.2.22", 40), 30000));
    }

    @Test
    public void resyncsScenesFromTheDrawer() {
        Ui ui = scenesTab(false);
        ui.click("Open");
        assertTrue(ui.waitUntil("App Version", 30000));
        ui.scroll("App Version"); // the drawer's rows, scrolled down by the user
        assertTrue(ui.waitUntil("Re-sync Scenes", 30000));
        ui.click("Re-sync Scenes");

        assertTrue(ui.waitUntil(() -> CloudService.requests("POST /pld/api/v1/scenes/resync") == 1, 30000));
        assertTrue(ui.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000));
        assertEquals(ui.current().getString(us.bridanix.ambient.R.string.re_sync_devices_has_been_requested),
                ShadowToast.getTextOfLatestToast());
    }
}
