package us.bridanix.lighting.scenes;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.ui.dashboard.MainActivity;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneExploreTest {
    static void dump(String what) {
        System.out.println("==== " + what);
        for (View root : Ui.roots()) {
            System.out.println("-- window " + root);
            print(root, "");
        }
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (at[0] < -10 || at[0] > 310) return;
        String line = indent + view.getClass().getSimpleName();
        try { if (view.getId() != View.NO_ID) line += " #" + view.getResources().getResourceEntryName(view.getId()); } catch (RuntimeException e) { }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) line += " \"" + ((android.widget.TextView) view).getText() + "\"";
        if (view instanceof android.widget.CompoundButton) line += ((android.widget.CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        if (!view.isEnabled()) line += " (disabled)";
        System.out.println(line);
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() throws Exception {
        Hosts.start();
        Ui ui = new Ui(Robolectric.buildActivity(MainActivity.class).setup());
        ui.settle();
        dump("start");
        ui.click("have_read_button").click("accept_button");
        ui.waitFor(5000);
        dump("after terms");
        try { ui.click("Got it"); } catch (AssertionError e) { System.out.println(e); }
        ui.click("navigation_bar_scenes_tab_item");
        ui.waitFor(1000);
        dump("scenes tab");
    }
}
