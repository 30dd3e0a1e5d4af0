/*
 * Runs RunApp's run() in-process: sets the system properties it reads, captures what it prints,
 * then checks the captured text for the launch line and for the typed field's line in the view
 * tree.
 */
package us.bridanix.lighting;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The start command: an activity opened by name with extras, a step run, the view tree printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RunAppTest {

    /**
     * System properties outlive a test, so they are cleared each time; RunApp reads them with
     * empty defaults.
     */
    @After
    public void clear() {
        System.clearProperty("app.activity");
        System.clearProperty("app.extras");
        System.clearProperty("app.do");
    }

    @Test
    public void opensTheNamedActivityWithItsExtrasRunsTheStepsAndPrintsTheViews() throws Exception {
        System.setProperty("app.activity", "us.bridanix.lighting.ui.onboarding.view.DeviceEditActivity");
        System.setProperty("app.extras", "deviceName=Hall");
        System.setProperty("app.do", "type device_setup_name_edittext Hall Lamp");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so every println is in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            new RunApp().run();
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // Echoes the captured output to the real stream so a failing run can still be read.
        out.print(text);
        assertTrue(text.contains("launched us.bridanix.lighting.ui.onboarding.view.DeviceEditActivity"));
        assertTrue(text.contains("#device_setup_name_edittext \"Hall Lamp\""));
    }
}
