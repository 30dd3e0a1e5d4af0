package us.bridanix.lighting.devices;

import android.widget.TextView;

import org.iotivity.base.SimulatedNetwork;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Map;

import standin.CloudService;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.util.DeviceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The device jobs from the app's start, on the Devices tab of MainActivity, over the simulated home
 * (stubs/hosts/home.json): Porch is a switch at 192.0.2.21, Kitchen a dimmer at 192.0.2.22 and Living
 * Room Outlet a receptacle (switch) at 192.0.2.23.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DevicesTabTest {
    static final String PORCH = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c61";
    static final String OUTLET = "7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c63";

    /**
     * The user starts the app, accepts the terms, signs in, answers the app's alerts and opens the
     * Devices tab, once discovery has found the lights; home changes the simulated home first.
     */
    private static Ui devicesTab(Runnable home) {
        Ui ui = Ui.launch();
        home.run();
        ui.acceptTermsAndSignIn().click("Devices");
        assertTrue(ui.finishLaunch(30000));
        assertTrue("Porch not found on the local network", ui.waitUntil(() -> foundLocally(PORCH), 60000));
        return ui;
    }

    private static Map<String, Object> state(String ip) {
        return SimulatedNetwork.find(ip).resources.get(0).rep;
    }

    /** True once the app has found the device on the local network (its OCF resource). */
    private static boolean foundLocally(String moduleId) {
        Device device = DeviceManager.INSTANCE.findDeviceById(moduleId);
        return device != null && device.hasConfig();
    }

    @Test
    public void switchIsFoundAndListedWithItsName() {
        Ui ui = devicesTab(() -> { });
        assertTrue(ui.waitUntil("Porch", 30000));
        assertEquals("192.0.2.21", ((us.bridanix.lighting.device.BaseDevice) DeviceManager.INSTANCE.findDeviceById(PORCH)).getDisplayValue());
    }

    @Test
    public void togglingTheSwitchRowTurnsItOnAndOffAgain() {
        Ui ui = devicesTab(() -> { });
        ui.click("fontIcon@Porch");
        assertTrue(ui.waitUntil(() -> Boolean.TRUE.equals(state("192.0.2.21").get("x.com.bridanix.power")), 30000));
        // Porch's icons (home.json tags deviceIconOn 26ab, deviceIconOff 26aa)
        assertTrue(ui.waitUntil(() -> "\u26ab".contentEquals(((TextView) ui.view("fontIcon@Porch")).getText()), 30000));
        ui.click("fontIcon@Porch");
        assertTrue(ui.waitUntil(() -> Boolean.FALSE.equals(state("192.0.2.21").get("x.com.bridanix.power")), 30000));
        assertTrue(ui.waitUntil(() -> "\u26aa".contentEquals(((TextView) ui.view("fontIcon@Porch")).getText()), 30000));
    }

    @Test
    public void dimmerLevelSetFromItsRowReachesTheDevice() {
        Ui ui = devicesTab(() -> { });
        assertTrue(ui.waitUntil(() -> foundLocally("7d3b2c1a9e8f4a6b8c0d1e2f3a4b5c62"), 60000));
        ui.slide("seekBar@Kitchen", 40);
        assertTrue(ui.waitUntil(() -> Integer.valueOf(40).equals(state("192.0.2.22").get("x.com.bridanix.level")), 30000));
        assertEquals("40", ((TextView) ui.view("seekBarVal@Kitchen")).getText().toString());
    }

    @Test
    public void unreachableDeviceShowsOffline() {
        Ui ui = devicesTab(() -> {
            // the receptacle is off the network, and the cloud has not heard from it
            SimulatedNetwork.find("192.0.2.23").online = false;
            CloudService.pushState(OUTLET, "registered", null);
        });
        TextView label = (TextView) ui.view("Living Room Outlet");
        assertFalse(DeviceManager.INSTANCE.findDeviceById(OUTLET).isOnline());
        assertEquals(ui.current().getColor(R.color.list_item_text_disabled), label.getCurrentTextColor());
        ui.click("fontIcon@Living Room Outlet");
        ui.waitFor(1000);
        assertEquals(false, state("192.0.2.23").get("x.com.bridanix.power"));
        assertEquals(0, CloudService.requests("POST /modules/" + OUTLET));
    }
}
