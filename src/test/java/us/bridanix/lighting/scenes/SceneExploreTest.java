package us.bridanix.lighting.scenes;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneExploreTest {
    static boolean all;
    static long T0 = System.currentTimeMillis();
    static void dump(String what) {
        System.out.println("==== " + what + " t=" + (System.currentTimeMillis() - T0));
        java.util.List<View> roots = Ui.roots();
        for (View root : roots.subList(roots.size() - 1, roots.size())) {
            System.out.println("-- window " + root);
            print(root, "");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (!all && (at[0] < -10 || at[0] > 310)) return;
        String line = indent + view.getClass().getSimpleName() + (all ? " @" + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() : "");
        try { if (view.getId() != View.NO_ID) line += " #" + view.getResources().getResourceEntryName(view.getId()); } catch (RuntimeException e) { }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) line += " \"" + ((android.widget.TextView) view).getText() + "\"";
        if (view instanceof android.widget.CompoundButton) line += ((android.widget.CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        if (!view.isEnabled()) line += " (disabled)";
        System.out.println(line);
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i), indent + "  ");
    }

    /** Clicks the view with this id in the list row that shows the label. */
    static void inRow(Ui ui, String label, String id) {
        View v = ui.view(label);
        int rid = v.getResources().getIdentifier(id, "id", "us.bridanix.ambient");
        View found = null;
        while (found == null && v.getParent() instanceof View) { v = (View) v.getParent(); found = v.findViewById(rid); }
        found.performClick();
        ui.settle();
    }

    static String get(String path) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("bridanix.cloud.host") + path).openConnection();
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) { return e.toString(); }
    }

    static void step(Ui ui, String what, Runnable r) {
        try { r.run(); } catch (Throwable e) { System.out.println("STEP FAILED " + what + ": " + e); e.printStackTrace(System.out); }
        ui.waitFor(700);
        dump(what);
    }

    @Test
    public void fromLauncher() throws Exception {
        Ui ui = Ui.signedIn();
        ui.waitUntil(() -> us.bridanix.lighting.util.DeviceManager.INSTANCE.getDeviceTypes().length >= 3, 20000);
        System.out.println("types=" + us.bridanix.lighting.util.DeviceManager.INSTANCE.getDeviceTypes().length
            + " scenes=" + us.bridanix.lighting.util.DeviceManager.INSTANCE.getScenes().length);
        step(ui, "scenes tab", () -> ui.click("navigation_bar_scenes_tab_item"));
        step(ui, "plus", () -> ui.click("font_icon"));
        step(ui, "name", () -> { ui.type("scene_name_editText", "Movie Night"); ui.click("Bedroom"); ui.click("nextButton"); });
        step(ui, "custom", () -> ui.click("Custom"));
        step(ui, "time", () -> {
            android.app.TimePickerDialog tp = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            tp.updateTime(7, 30);
            tp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            ui.click("nextButton"); });
        step(ui, "devices", () -> { inRow(ui, "Porch", "switch_button"); inRow(ui, "Kitchen", "switch_button"); });
        step(ui, "next3", () -> ui.click("nextButton"));
        step(ui, "next4", () -> ui.click("nextButton"));
        step(ui, "confirm", () -> ui.click("reviewConfirmButton"));
        ui.waitFor(3000);
        dump("after save");
        System.out.println("CLOUD " + get("/pld/api/v1/scenes"));
        System.out.println("scenes=" + us.bridanix.lighting.util.DeviceManager.INSTANCE.getScenes().length);
    }

    @org.junit.Ignore @Test
    public void wizard() throws Exception {
        Hosts.start();
        Ui ui = new Ui(Robolectric.buildActivity(us.bridanix.lighting.ui.scenes.ScenesWizardActivity.class).setup());
        ui.settle();
        ui.type("scene_name_editText", "Movie Night");
        ui.click("Bedroom");
        dump("named");
        ui.click("nextButton");
        ui.waitFor(700);
        all = true;
        dump("next1");
        all = false;
        ui.click("Custom");
        ui.waitFor(700);
        dump("custom");
        android.app.TimePickerDialog tp = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tp.updateTime(7, 30);
        tp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ui.settle();
        all = true;
        dump("time set");
        all = false;
        ui.click("nextButton");
        ui.waitFor(700);
        dump("next2");
    }
}
