package us.bridanix.lighting.dashboard;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import us.bridanix.lighting.Ui;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExploreTest {
    static boolean dumpQuiet;
    static void dump(String what) {
        if (dumpQuiet && !what.startsWith("print")) return;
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
        if (!(line.trim().equals("LinearLayout") || line.trim().equals("FrameLayout") || line.trim().equals("ConstraintLayout"))) System.out.println(line);
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) print(((android.view.ViewGroup) view).getChildAt(i), indent + "  ");
    }

    static void step(Ui ui, String s) {
        System.out.println(">>>> " + s);
        if (s.equals("dismiss")) {
            while (Ui.find("amb_dialog_yesBtn") != null) { System.out.println("dismissing " + ((android.widget.TextView) Ui.find("amb_dialog_title")).getText()); ui.click("amb_dialog_yesBtn"); ui.waitFor(500); }
        } else if (s.equals("queue")) {
            try {
                java.lang.reflect.Field q = us.bridanix.lighting.dialog.SyncAlert.class.getDeclaredField("queue");
                q.setAccessible(true);
                for (Object a : new java.util.ArrayList<>((java.util.List<?>) q.get(null))) {
                    StringBuilder b = new StringBuilder("QUEUED " + System.identityHashCode(a));
                    for (String f : new String[] {"titleResId", "message", "positiveResId", "negativeResId", "iconResId", "showPositive", "cancelable"}) {
                        java.lang.reflect.Field ff = a.getClass().getDeclaredField(f); ff.setAccessible(true); b.append(" ").append(f).append("=").append(ff.get(a));
                    }
                    System.out.println(b);
                }
            } catch (Exception e) { throw new RuntimeException(e); }
            return;
        } else if (s.equals("groupstab")) {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) ui.current()).getSupportFragmentManager().getFragments()) {
                System.out.println("FRAGMENT " + f + " view=" + (f.getView() != null));
                if (f instanceof us.bridanix.lighting.ui.dashboard.GroupsTab) {
                    android.widget.TextView t = f.getView().findViewById(us.bridanix.ambient.R.id.collection_title);
                    System.out.println("TITLE before=" + t.getText());
                    ((us.bridanix.lighting.ui.dashboard.GroupsTab) f).refreshDevices();
                    ui.waitFor(500);
                    System.out.println("TITLE after=" + t.getText());
                }
            }
            return;
        } else if (s.equals("current")) {
            System.out.println("CURRENT " + ui.current().getClass().getSimpleName() + " sent=" + ui.sent + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        } else if (s.equals("quiet")) { dumpQuiet = true; return; } else
        ui.perform(s);
        ui.waitFor(1500);
        dump(s);
    }

    @Test
    public void explore() throws Exception {
        Ui ui = Ui.signedIn();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t.getName()); e.printStackTrace(System.out); });
        ui.waitFor(3000);
        dump("signed in");
        for (String s : System.getProperty("explore.do", "").split(";")) {
            if (!s.trim().isEmpty()) step(ui, s.trim());
        }
    }
}
