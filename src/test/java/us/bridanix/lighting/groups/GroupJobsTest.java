package us.bridanix.lighting.groups;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.iotivity.base.SimulatedNetwork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.CloudService;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.ui.dashboard.MainActivity;
import us.bridanix.lighting.ui.groups.GroupEditActivity;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The group jobs from the start (signed in, on the Groups tab of the simulated home: Porch, Kitchen
 * (dimmer), Living Room Outlet and the group Downstairs = Porch + Kitchen), through GroupEditActivity
 * and the group rows, against the cloud stand-in and the simulated lights.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupJobsTest {
    private static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    private static final String KITCHEN = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c62";
    private static final String OUTLET = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c63";
    private static final String DOWNSTAIRS = "9a8b7c6d5e4f40312a1b2c3d4e5f6071";

    /** Signed in, on the Groups tab with its rows loaded and the first launch's alerts answered. */
    private static Ui groupsTab() {
        Ui ui = Ui.signedIn();
        ui.click("Groups");
        assertTrue(ui.waitUntil("Downstairs", 30000));
        // the alerts that come up one after another (the tab's first-visit help, ...): answered
        while (ui.waitUntil("amb_dialog_yesBtn", 1500)) {
            ui.click("amb_dialog_yesBtn");
        }
        return ui;
    }

    /** Waits until the app has found the lights on the home network too (it then drives them there, not through the cloud). */
    private static void lightsFoundLocally(Ui ui) {
        assertTrue(ui.waitUntil(() -> DeviceManager.INSTANCE.findDeviceById(PORCH).hasConfig()
                && DeviceManager.INSTANCE.findDeviceById(KITCHEN).hasConfig(), 30000));
    }

    private static Set<String> members(JsonObject module) {
        for (JsonElement tag : module.getAsJsonArray("tags")) {
            if (tag.getAsJsonObject().get("key").getAsString().equals("moduleList")) {
                return new HashSet<>(Arrays.asList(tag.getAsJsonObject().get("value").getAsString().split(",")));
            }
        }
        return null;
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /** An attribute of a simulated light (its only resource). */
    private static Object light(String ip, String key) {
        return SimulatedNetwork.find(ip).resources.get(0).rep.get(key);
    }

    @Test
    public void createsAGroupOfTwoDevices() {
        Ui ui = groupsTab();
        ui.click("font_icon"); // the toolbar's "+"
        assertTrue(ui.current() instanceof GroupEditActivity);
        ui.type("edit_group_name", "Upstairs");
        ui.click("switch_button@Porch").click("switch_button@Living Room Outlet");
        ui.click("ok_button");

        // back on the Groups tab (GroupEditActivity's field holds the name too), with the new row
        assertTrue(ui.waitUntil(() -> ui.current() instanceof MainActivity && Ui.find("Upstairs") != null, 30000));
        String id = null;
        for (Device group : DeviceManager.INSTANCE.getDeviceGroups()) {
            id = group.getName().equals("Upstairs") ? group.getModuleId() : id;
        }
        assertEquals(set(PORCH, OUTLET), members(CloudService.module(id)));
    }

    @Test
    public void refusesAnEmptyTakenOrTooLongName() {
        Ui ui = groupsTab();
        ui.click("font_icon");
        ui.click("switch_button@Porch");
        ui.type("edit_group_name", "");
        assertFalse(ui.view("ok_button").isEnabled());
        ui.type("edit_group_name", "x".repeat(51));
        assertFalse(ui.view("ok_button").isEnabled());
        ui.type("edit_group_name", "kitchen");
        ui.click("ok_button");

        assertTrue(ui.waitUntil("That name is already used by one of your devices. Please enter a unique name.", 30000));
        assertTrue(ui.current() instanceof GroupEditActivity);
        assertEquals(0, CloudService.requests("POST /groups"));
    }

    @Test
    public void editsAGroupsNameAndMembers() {
        Ui ui = groupsTab();
        ui.click("Downstairs"); // opens the row's buttons
        ui.click("fontIcon1"); // the pencil
        assertTrue(ui.current() instanceof GroupEditActivity);
        ui.type("edit_group_name", "Ground Floor");
        ui.click("switch_button@Porch").click("switch_button@Living Room Outlet");
        ui.click("ok_button");

        assertTrue(ui.waitUntil(() -> ui.current() instanceof MainActivity && Ui.find("Ground Floor") != null, 30000));
        JsonObject group = CloudService.module(DOWNSTAIRS);
        assertEquals("Ground Floor", group.get("name").getAsString());
        assertEquals(set(KITCHEN, OUTLET), members(group));
    }

    @Test
    public void switchesAGroupsMembersOnAndOff() {
        Ui ui = groupsTab();
        lightsFoundLocally(ui);
        ui.click("group_on_text@Downstairs");
        assertTrue(ui.waitUntil(() -> Boolean.TRUE.equals(light("192.0.2.21", "x.com.bridanix.power"))
                && Boolean.TRUE.equals(light("192.0.2.22", "x.com.bridanix.power")), 30000));

        ui.click("group_off_text@Downstairs");
        assertTrue(ui.waitUntil(() -> Boolean.FALSE.equals(light("192.0.2.21", "x.com.bridanix.power"))
                && Boolean.FALSE.equals(light("192.0.2.22", "x.com.bridanix.power")), 30000));
        assertEquals(false, light("192.0.2.23", "x.com.bridanix.power")); // not a member
    }

    @Test
    public void setsTheMembersLevel() {
        Ui ui = groupsTab();
        lightsFoundLocally(ui);
        ui.slide("seekBar@Downstairs", 40);

        assertTrue(ui.waitUntil(() -> light("192.0.2.22", "x.com.bridanix.level") instanceof Number
                && ((Number) light("192.0.2.22", "x.com.bridanix.level")).intValue() == 40, 30000));
        assertTrue(ui.waitUntil(() -> CloudService.module(DOWNSTAIRS).toString().contains("{\"key\":\"level\",\"value\":\"40\"}"), 30000));
    }

    @Test
    public void deletesAGroupAfterConfirming() {
        Ui ui = groupsTab();
        ui.click("Downstairs");
        ui.click("fontIcon2"); // the trash can
        assertTrue(ui.waitUntil("Delete this group? Its devices are kept.", 30000));
        ui.click("✓");

        assertTrue(ui.waitUntil(() -> Ui.find("Downstairs") == null, 30000));
        assertNull(CloudService.module(DOWNSTAIRS));
    }
}
