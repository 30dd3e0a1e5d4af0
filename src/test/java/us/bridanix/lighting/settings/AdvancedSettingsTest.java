package us.bridanix.lighting.settings;

import android.widget.RadioButton;
import android.widget.TextView;

import org.iotivity.base.SimulatedNetwork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Map;
import java.util.function.BooleanSupplier;

import us.bridanix.lighting.Ui;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawer's Advanced Settings over the simulated home (stubs/hosts/home.json): the Kitchen dimmer
 * (192.0.2.22) gets its trim and phase set over OCF and shows them again when the screen is reopened.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdvancedSettingsTest {
    static final String KITCHEN = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c62";

    /** Settles until the condition holds, answering the launch's alerts (help, message) meanwhile. */
    public static boolean answering(Ui ui, BooleanSupplier condition, long ms) {
        return ui.waitUntil(() -> {
            for (String button : new String[]{"Got it", "OK"}) {
                if (Ui.find(button) != null) {
                    ui.click(button);
                }
            }
            return condition.getAsBoolean();
        }, ms);
    }

    /** Waits (answering the alerts) until the app has found the device on the home network and drives it there. */
    public static boolean foundLocally(Ui ui, String moduleId) {
        return answering(ui, () -> {
            Device device = DeviceManager.INSTANCE.findDeviceById(moduleId);
            return device != null && device.hasConfig();
        }, 60000);
    }

    private static Map<String, Object> kitchen() {
        return SimulatedNetwork.find("192.0.2.22").resources.get(0).rep;
    }

    private static void openKitchenSettings(Ui ui) {
        ui.click("Open").waitFor(1000).click("Advanced Settings");
        ui.click("Kitchen");
    }

    @Test
    public void trimAndPhaseReachTheDimmerAndReadBack() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        assertTrue(foundLocally(ui, KITCHEN));
        openKitchenSettings(ui);

        // trim low: the value opens "Set Level"; the typed level goes to the device
        ui.click("sliderminval");
        ui.type("10", "25").click("Ok");
        assertTrue(ui.waitUntil(() -> Integer.valueOf(25).equals(kitchen().get("x.com.bridanix.trim-low")), 30000));
        ui.click("slidermaxval");
        ui.type("100", "90").click("Ok");
        assertTrue(ui.waitUntil(() -> Integer.valueOf(90).equals(kitchen().get("x.com.bridanix.trim-high")), 30000));
        // reverse phase asks first
        ui.click("radio_button_right");
        ui.click("amb_dialog_yesBtn");
        assertTrue(ui.waitUntil(() -> Boolean.TRUE.equals(kitchen().get("x.com.bridanix.phase-rev")), 30000));

        // the screen opened again shows what the device holds
        ui.back();
        openKitchenSettings(ui);
        assertEquals("25", ((TextView) ui.view("sliderminval")).getText().toString());
        assertEquals("90", ((TextView) ui.view("slidermaxval")).getText().toString());
        assertTrue(((RadioButton) ui.view("radio_button_right")).isChecked());
    }
}
