/*
 * Checks OCFHelper's discovery and LocalResourceItem against lights placed on the simulated OCF
 * network, with no UI. light builds one resource from key/value pairs and registers a device whose
 * id is its IP. find runs discovery on that IP and blocks until exactly one item comes back, and
 * put writes a flag and waits for its sync result. The tests compare what items read, and what the
 * simulated maps hold after writes, against the key names each firmware generation uses.
 */
package us.bridanix.lighting.devices;

import org.iotivity.base.SimulatedNetwork;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Dimmer;
import us.bridanix.lighting.device.LocalResourceItem;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.OCFHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the device jobs rest on: which OcfKey names a device is read and written with, and the value types Dimmer takes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Before
    public void network() {
        // Resets the simulated network before each test, so lights added by one test don't answer
        // discovery in the next.
        SimulatedNetwork.reset();
    }

    /** Puts a light with one resource on the simulated network. */
    private static SimulatedNetwork.Resource light(String ip, String uri, Object... rep) {
        SimulatedNetwork.Resource resource = new SimulatedNetwork.Resource();
        resource.uri = uri;
        resource.rt = Collections.singletonList("oic.r.bridanix.lighting");
        // rep is read as alternating key, value pairs: ("power", true, "level", 20) stores
        // power=true and level=20; an odd count throws on rep[i + 1].
        for (int i = 0; i < rep.length; i += 2) {
            resource.rep.put((String) rep[i], rep[i + 1]);
        }
        SimulatedNetwork.Device device = new SimulatedNetwork.Device();
        device.ip = ip;
        device.id = ip;
        // Wrapped in an ArrayList because singletonList is fixed-size.
        device.resources = new ArrayList<>(Collections.singletonList(resource));
        SimulatedNetwork.add(device);
        return resource;
    }

    /** What the app's discovery (OCFHelper) finds at the address. */
    private static LocalResourceItem find(String ip) throws Exception {
        CompletableFuture<List<? extends LocalResourceItem>> found = new CompletableFuture<>();
        // The callback completes the future with the found items; get waits at most 10 s, then
        // throws TimeoutException.
        OCFHelper.findResources(ip, found::complete);
        List<? extends LocalResourceItem> items = found.get(10, TimeUnit.SECONDS);
        // Each address holds one device with one resource, so discovery must return exactly one
        // item.
        assertEquals(1, items.size());
        return items.get(0);
    }

    private static void put(LocalResourceItem item, OcfKey key, boolean value) {
        BooleanSyncResult done = new BooleanSyncResult();
        // The write counts only if done reports success within 5 s.
        item.setFlag(key, value, done, null);
        assertTrue(done.awaitSuccessWithTimeout(5000));
    }

    @Test
    public void deviceIsReadAndWrittenWithItsOwnKeyNames() throws Exception {
        // v2 firmware: the x.com.bridanix.* names
        SimulatedNetwork.Resource v2 = light("192.0.2.101", "/ambient/dimmer", "x.com.bridanix.cloud-device-id", "m2",
                "x.com.bridanix.power", false, "x.com.bridanix.level", 10, "x.com.bridanix.wifi-mac-id", "b4:e6:2d:00:00:02");
        // v1 firmware: the short names; x.com.bridanix.id is a v1 name too
        SimulatedNetwork.Resource v1 = light("192.0.2.102", "/ambient/binarySwitch", "x.com.bridanix.id", "m1",
                "power", true, "level", 20, "wifi_mac_id", "b4:e6:2d:00:00:01");
        // v1 with the v3 device id, whose name is also MODULE_ID's v2 name: still read as v1
        SimulatedNetwork.Resource v3 = light("192.0.2.103", "/ambient/binarySwitch", "x.com.bridanix.cloud-device-id", "m3", "power", true);

        LocalResourceItem two = find("192.0.2.101");
        assertEquals("m2", two.getModuleId());
        assertFalse(two.isPowerOn());
        // OcfKey.LEVEL resolves to the x.com.bridanix.level name here, returning the stored
        // Integer 10.
        assertEquals(10, (int) two.<Integer>getAttribute(OcfKey.LEVEL));
        // getPlainAddress drops the colons: b4:e6:2d:00:00:02 reads as b4e62d000002.
        assertEquals("b4e62d000002", two.getMacAddress().getPlainAddress());
        LocalResourceItem one = find("192.0.2.102");
        assertEquals("m1", one.getModuleId());
        assertTrue(one.isPowerOn());
        assertEquals(20, (int) one.<Integer>getAttribute(OcfKey.LEVEL));
        assertEquals("b4e62d000001", one.getMacAddress().getPlainAddress());
        // The v2-style id key does not make this resource v2; power is still read from the short
        // name.
        LocalResourceItem three = find("192.0.2.103");
        assertEquals("m3", three.getModuleId());
        assertTrue(three.isPowerOn());

        // Each write must land under its resource's own key name, which the map checks below
        // confirm.
        put(two, OcfKey.POWER, true);
        put(one, OcfKey.POWER, false);
        put(three, OcfKey.POWER, false);
        assertEquals(true, v2.rep.get("x.com.bridanix.power"));
        assertEquals(false, v1.rep.get("power"));
        assertEquals(false, v3.rep.get("power"));
        // No v2 key may be added to a v1 resource, not even to the one that carries a v2 id name.
        assertFalse(v1.rep.containsKey("x.com.bridanix.power") || v3.rep.containsKey("x.com.bridanix.power"));
        // The items reflect the written values without a second discovery.
        assertTrue(two.isPowerOn());
        assertFalse(one.isPowerOn());
    }

    @Test
    public void dimmerTakesLevelAsIntegerOrDoubleAndPhaseAsIntegerOrBoolean() throws Exception {
        SimulatedNetwork.Resource resource = light("192.0.2.104", "/ambient/dimmer", "x.com.bridanix.cloud-device-id", "m4",
                "x.com.bridanix.power", true, "x.com.bridanix.level", 42.9, "x.com.bridanix.phase-rev", 1);
        // A Dimmer built from a view model holding only the discovered item: the Double 42.9 reads
        // as level 42, and phase-rev 1 reads as reversed.
        Dimmer dimmer = Device.COMPANION.create(new DeviceViewModel(null, null, null, find("192.0.2.104")), Dimmer.class);
        assertEquals(42, (int) dimmer.getLevel());
        assertTrue(dimmer.isReversePhase());

        // the device's next reports reach the dimmer through the observation it opens
        dimmer.isSynced();
        // Each row holds the reported level, the reported phase, the expected getLevel and the
        // expected isReversePhase. "60" gives level 0 and "on" gives false, 55.0 gives 55 and 0
        // gives false, nulls give 0 and false, and 7 with true give 7 and true.
        Object[][] reports = {
                {80, false, 80, false},
                {"60", "on", 0, false},
                {55.0, 0, 55, false},
                {null, null, 0, false},
                {7, true, 7, true},
        };
        for (Object[] report : reports) {
            // A HashMap, because the null report needs null values, which Map.of would reject.
            Map<String, Object> values = new HashMap<>();
            values.put("x.com.bridanix.level", report[0]);
            values.put("x.com.bridanix.phase-rev", report[1]);
            SimulatedNetwork.update(resource, values);
            LocalResourceItem item = dimmer.getViewModel().getDeviceState();
            // Polls every 10 ms for up to 5 s, since a report reaches the item asynchronously.
            long end = System.currentTimeMillis() + 5000;
            while (!Arrays.asList(report[0], report[1]).equals(Arrays.asList(item.getAttribute(OcfKey.LEVEL),
                    item.getAttribute(OcfKey.REVERSE_PHASE))) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            // The item keeps each value exactly as reported, even a String or null; only the
            // dimmer converts it.
            assertEquals("reported", Arrays.asList(report[0], report[1]),
                    Arrays.asList(item.getAttribute(OcfKey.LEVEL), item.getAttribute(OcfKey.REVERSE_PHASE)));
            // Arrays.toString(report) names the failing row in the message.
            assertEquals(Arrays.toString(report), report[2], dimmer.getLevel());
            assertEquals(Arrays.toString(report), report[3], dimmer.isReversePhase());
        }
    }
}
