package us.bridanix.lighting.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import us.bridanix.lighting.Ui;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** TEMPORARY (i12): checks the pull path of AdvancedSettingsTest.foundLocally; deleted after the run. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class I12PullCheckTest {
    @Test
    public void pullFindsTheLightsAgain() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        assertTrue(AdvancedSettingsTest.foundLocally(ui, AdvancedSettingsTest.KITCHEN));
        ui.waitFor(6000);
        DeviceManager.INSTANCE.findDeviceById(AdvancedSettingsTest.KITCHEN).refresh();
        assertFalse(DeviceManager.INSTANCE.findDeviceById(AdvancedSettingsTest.KITCHEN).hasConfig());
        long t = System.currentTimeMillis();
        assertTrue(AdvancedSettingsTest.foundLocally(ui, AdvancedSettingsTest.KITCHEN));
        System.out.println("I12 found again after " + (System.currentTimeMillis() - t) + " ms");
    }
}
