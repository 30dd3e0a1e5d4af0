package us.bridanix.lighting.dashboard;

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
public class ExploreTest {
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
        if (view.getContentDescription() != null) line += " cd=" + view.getContentDescription();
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
        ui.waitFor(3000);
        dump("after terms");
        ui.click("Got it");
        ui.click("Open");
        ui.waitFor(1000);
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) ui.current().findViewById(us.bridanix.ambient.R.id.drawer_layout);
        System.out.println("drawer open " + dl.isDrawerOpen(android.view.Gravity.START) + " visible " + dl.isDrawerVisible(android.view.Gravity.START));
        for (int i = 0; i < 20; i++) {
            View root = ui.current().getWindow().getDecorView();
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(b));
            ui.waitFor(50);
        }
        System.out.println("drawer open " + dl.isDrawerOpen(android.view.Gravity.START) + " visible " + dl.isDrawerVisible(android.view.Gravity.START));
        dump("drawer");
    }
}
