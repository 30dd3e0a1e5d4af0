package us.bridanix.lighting.settings;

import android.widget.CheckBox;

import org.iotivity.base.SimulatedNetwork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import us.bridanix.lighting.Ui;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rate-app conditions screen (opened by name: the drawer offers it only while FeatureAvailability
 * is on) over the rules of the cloud's app config (stubs/hosts/home.json: prerequisites all devices
 * online + 5 device control successes, trigger device control), with the Porch switch toggled on the
 * Devices tab as the trigger.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RatingPromptTest {
    static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    static final String PROMPT = "Are you enjoying the Ambient app?";

    private static void toggleOnce(Ui ui) {
        boolean was = Boolean.TRUE.equals(SimulatedNetwork.find("192.0.2.21").resources.get(0).rep.get("x.com.bridanix.power"));
        ui.click("fontIcon@Porch");
        // the toggle has ended once the device is switched and no longer busy: its success is reported
        // and a prompt it brings is posted, shown on the next settle
        assertTrue(ui.waitUntil(() -> was != Boolean.TRUE.equals(SimulatedNetwork.find("192.0.2.21").resources.get(0).rep.get("x.com.bridanix.power"))
                && !DeviceManager.INSTANCE.findDeviceById(PORCH).isBusy(), 30000));
        ui.settle();
    }

    private static void switchRule(Ui ui, String label, boolean checked) {
        ui.start("us.bridanix.lighting.ui.settings.RateAppConditionsActivity");
        assertTrue(((CheckBox) ui.view(label)).isChecked() != checked);
        ui.click(label).back();
    }

    @Test
    public void togglingARuleChangesWhetherThePromptShows() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        assertTrue(AdvancedSettingsTest.foundLocally(ui, PORCH));
        AdvancedSettingsTest.answering(ui, () -> false, 1000);

        // without the device-control trigger five toggles bring no prompt
        switchRule(ui, "Device control", false);
        for (int i = 0; i < 5; i++) {
            toggleOnce(ui);
        }
        assertNull(Ui.find(PROMPT));
        // with it again, the next toggle does
        switchRule(ui, "Device control", true);
        toggleOnce(ui);
        assertTrue(ui.waitUntil(PROMPT, 30000));

        // Yes, then OK: the store page, and the app counts as rated
        ui.click("Yes");
        assertTrue(ui.waitUntil("Would you rate the app in the store?", 30000));
        ui.click("OK, Sure");
        assertTrue(ui.sent.get(ui.sent.size() - 1).getDataString().endsWith("details?id=us.bridanix.ambient"));
        toggleOnce(ui);
        assertNull(Ui.find(PROMPT));
    }
}
