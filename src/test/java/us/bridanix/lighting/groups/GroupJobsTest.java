package us.bridanix.lighting.groups;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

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

/** The group jobs, from the start (signed in, the Groups tab), through GroupEditActivity and the group rows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupJobsTest {
    static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    static final String KITCHEN = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c62";
    static final String OUTLET = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c63";
    static final String DOWNSTAIRS = "9a8b7c6d5e4f40312a1b2c3d4e5f6071";

    // ---- exploration output (to be trimmed) ----
    static void dump(String what) {
        System.out.println("==== " + what);
        for (View root : Ui.roots()) {
            System.out.println("-- window " + root);
            print(root, "");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        try { if (view.getId() != View.NO_ID) line += " #" + view.getResources().getResourceEntryName(view.getId()); } catch (RuntimeException e) { }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) line += " \"" + ((android.widget.TextView) view).getText() + "\"";
        if (view instanceof android.widget.CompoundButton) line += " checked=" + ((android.widget.CompoundButton) view).isChecked();
        if (!view.isEnabled()) line += " DISABLED";
        if (view instanceof android.widget.SeekBar) line += " progress=" + ((android.widget.SeekBar) view).getProgress();
        System.out.println(line);
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i), indent + "  ");
    }

    static void state(String what) {
        System.out.println("STATE " + what + ": POST groups=" + CloudService.requests("POST /groups")
                + " PUT groups=" + CloudService.requests("PUT /groups") + " DELETE=" + CloudService.requests("DELETE /modules")
                + " state=" + CloudService.requests("POST /modules/"));
        for (String id : new String[]{PORCH, KITCHEN, OUTLET, DOWNSTAIRS}) {
            System.out.println("  cloud " + CloudService.module(id));
        }
        for (Device d : DeviceManager.INSTANCE.getRepository()) {
            System.out.println("  app " + d.getClass().getSimpleName() + " " + d.getModuleId() + " '" + d.getName() + "' enabled="
                    + safe(() -> ((us.bridanix.lighting.view.Toggleable) d).isEnabled()) + " level=" + safe(d::getLevel) + " valid=" + safe(d::isValid));
        }
    }

    static Object safe(java.util.concurrent.Callable<?> c) {
        try { return c.call(); } catch (Throwable t) { return t.toString(); }
    }
    // ----

    /** Signed in, on the Groups tab (its first-visit help read). */
    private static Ui groupsTab() {
        Ui ui = Ui.signedIn();
        while (Ui.find("Got it") != null) ui.click("Got it");
        ui.click("Groups");
        while (Ui.find("Got it") != null) ui.click("Got it");
        dump("groups tab");
        state("start");
        return ui;
    }

    private static Device group(String name) {
        for (Device device : DeviceManager.INSTANCE.getDeviceGroups()) {
            if (device.getName().equals(name)) {
                return device;
            }
        }
        return null;
    }

    private static String tag(JsonObject module, String key) {
        for (com.google.gson.JsonElement tag : module.getAsJsonArray("tags")) {
            if (tag.getAsJsonObject().get("key").getAsString().equals(key)) {
                return tag.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    @Test
    public void createsAGroupOfTwoDevices() {
        Ui ui = groupsTab();
        ui.click("font_icon");
        dump("after +");
        assertTrue(ui.current() instanceof GroupEditActivity);
        ui.type("edit_group_name", "Upstairs");
        ui.click("Porch").click("Living Room Outlet");
        dump("filled");
        ui.click("ok_button");
        ui.waitUntil("Upstairs", 5000);
        ui.waitFor(2000);
        dump("after save");
        state("after create");
        assertTrue(ui.current() instanceof MainActivity);
        Device created = group("Upstairs");
        assertEquals(PORCH + "," + OUTLET, tag(CloudService.module(created.getModuleId()), "moduleList"));
    }

    @Test
    public void refusesAnEmptyTakenOrTooLongName() {
        Ui ui = groupsTab();
        ui.click("font_icon");
        ui.click("Porch");
        ui.type("edit_group_name", "");
        dump("empty");
        assertFalse(ui.view("ok_button").isEnabled());
        ui.type("edit_group_name", "x".repeat(51));
        assertFalse(ui.view("ok_button").isEnabled());
        ui.type("edit_group_name", "kitchen");
        ui.click("ok_button");
        dump("taken");
        state("taken");
        assertTrue(ui.current() instanceof GroupEditActivity);
        assertEquals(0, CloudService.requests("POST /groups"));
    }

    @Test
    public void editsAGroupsNameAndMembers() {
        Ui ui = groupsTab();
        ui.click("Downstairs");
        dump("expanded");
        ui.click("fontIcon1");
        dump("edit screen");
        ui.type("edit_group_name", "Ground Floor");
        ui.click("Porch").click("Living Room Outlet");
        dump("edited");
        ui.click("ok_button");
        ui.waitUntil("Ground Floor", 5000);
        ui.waitFor(1000);
        dump("after edit");
        state("after edit");
        JsonObject module = CloudService.module(DOWNSTAIRS);
        assertEquals("Ground Floor", module.get("name").getAsString());
        assertEquals(KITCHEN + "," + OUTLET, tag(module, "moduleList"));
    }

    @Test
    public void switchesAndDimsAGroupsMembers() {
        Ui ui = groupsTab();
        ui.click("group_off_text");
        ui.waitFor(3000);
        state("after off");
        ui.click("group_on_text");
        ui.waitFor(3000);
        state("after on");
        dump("after on");
        ui.slide("seekBar", 40);
        ui.waitFor(3000);
        state("after slide 40");
        dump("after slide");
    }

    @Test
    public void deletesAGroupAfterConfirming() {
        Ui ui = groupsTab();
        ui.click("Downstairs");
        ui.click("fontIcon2");
        dump("confirm");
        ui.click("✓");
        ui.waitFor(3000);
        dump("after delete");
        state("after delete");
        assertNull(CloudService.module(DOWNSTAIRS));
    }
}
