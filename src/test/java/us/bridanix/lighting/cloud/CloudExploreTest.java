package us.bridanix.lighting.cloud;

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
public class CloudExploreTest {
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
        for (int i = 0; i < 15; i++) {
            ui.waitFor(1000);
            if (Ui.find("Got it") != null) { System.out.println("GOT IT " + i); ui.click("Got it"); }
        }
        dump("after terms");
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StringBuilder b = new StringBuilder();
            for (StackTraceElement e : t.getValue()) b.append("\n    ").append(e);
            if (b.indexOf("bridanix") >= 0) System.out.println("THREAD " + t.getKey().getName() + b);
        }
        System.out.println("REQUESTS plants=" + standin.CloudService.requests("GET /plants") + " sockets=" + standin.CloudService.sockets());
    }
}
