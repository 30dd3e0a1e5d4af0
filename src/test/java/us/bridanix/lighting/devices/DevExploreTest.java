package us.bridanix.lighting.devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Map;

import us.bridanix.lighting.Ui;

/** Temporary: what blocks the toggle. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DevExploreTest {
    static void dump() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
            for (StackTraceElement s : e.getValue()) System.out.println("    at " + s);
        }
    }

    @Test
    public void explore() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
        System.out.println("CPUS " + Runtime.getRuntime().availableProcessors());
        Ui ui = Ui.launch();
        ui.click("have_read_button").click("accept_button");
        ui.waitFor(8000);
        while (Ui.find("Got it") != null) ui.click("Got it");
        ui.click("Devices");
        ui.waitFor(3000);
        while (Ui.find("Got it") != null) ui.click("Got it");
        ui.click("fontIcon@Porch");
        ui.waitFor(2000);
        System.out.println("POWER " + org.iotivity.base.SimulatedNetwork.find("192.0.2.21").resources.get(0).rep);
        dump();
        ui.slide("seekBar@Kitchen", 40);
        ui.waitFor(3000);
        System.out.println("LEVEL " + org.iotivity.base.SimulatedNetwork.find("192.0.2.22").resources.get(0).rep);
        dump();
    }
}
