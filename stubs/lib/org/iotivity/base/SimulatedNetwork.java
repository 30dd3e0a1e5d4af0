// Stand-in for IoTivity (not served): the simulated lights that the OcPlatform/OcResource/OcProvisioning
// stand-ins talk to instead of a real network. Each device keeps its resources' state, so discovery finds
// them, a get returns what a put set and observers see each change. The devices are read from the key
// "devices" of the JSON file that the system property "ocf.devices" names (set by the start), or added
// by the device stand-in:
// {"devices":[{"ip":"192.168.1.21","id":"...","owned":true,"online":true,
//   "resources":[{"uri":"/ambient/dimmer","rt":["oic.r.bridanix.lighting"],"rep":{"x.com.bridanix.power":false}}]}]}
package org.iotivity.base;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SimulatedNetwork {
    /** One simulated light (or switch, receptacle): its address, security state and resources. */
    public static final class Device {
        public String ip;
        public String id;
        public boolean owned = true;
        public boolean online = true;
        public List<Resource> resources = new ArrayList<>();
    }

    /** One OCF resource of a simulated device and its current attributes. */
    public static final class Resource {
        public String uri;
        public List<String> rt = new ArrayList<>();
        public Map<String, Object> rep = new LinkedHashMap<>();
        transient List<OcResource.OnObserveListener> observers = new CopyOnWriteArrayList<>();
    }

    private static final List<Device> devices = new CopyOnWriteArrayList<>();
    private static boolean loaded;
    /** Replies come on another thread, as the real stack's do. */
    static final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ocf-sim");
        t.setDaemon(true);
        return t;
    });
    /** Discovery results come on a thread of their own, so a listener may get/put while it handles them. */
    static final ExecutorService discovery = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ocf-sim-discovery");
        t.setDaemon(true);
        return t;
    });

    private SimulatedNetwork() {
    }

    /** The devices of the "ocf.devices" file, read once. */
    public static synchronized List<Device> devices() {
        if (!loaded) {
            loaded = true;
            String file = System.getProperty("ocf.devices");
            if (file != null && !file.isEmpty()) {
                try (Reader reader = new FileReader(file)) {
                    JsonObject doc = new Gson().fromJson(reader, JsonObject.class);
                    List<Device> found = new Gson().fromJson(doc.get("devices"), new TypeToken<List<Device>>() { }.getType());
                    for (Device device : found) {
                        add(device);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read ocf.devices file " + file, e);
                }
            }
        }
        return devices;
    }

    /** Puts a device on the network (the device stand-in does this when a device joins the home Wi-Fi). */
    public static void add(Device device) {
        for (Resource resource : device.resources) {
            if (resource.observers == null) {
                resource.observers = new CopyOnWriteArrayList<>();
            }
            Map<String, Object> rep = new LinkedHashMap<>();
            // JSON numbers arrive as doubles; OCF integers are ints
            resource.rep.forEach((k, v) -> rep.put(k, v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).intValue() : v));
            resource.rep = rep;
        }
        devices.add(device);
    }

    /** Forgets every device (the tests start each case from their own file). */
    public static synchronized void reset() {
        devices.clear();
        loaded = false;
    }

    public static Device find(String ip) {
        for (Device device : devices()) {
            if (device.ip.equals(ip)) {
                return device;
            }
        }
        return null;
    }

    static Device owner(Resource resource) {
        for (Device device : devices()) {
            if (device.resources.contains(resource)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Sets attributes of a resource as the device itself would, and tells its observers. The id that a device is
     * commissioned with (x.com.bridanix.id) is its cloud id from then on: each of its resources reports it as
     * x.com.bridanix.cloud-device-id, as the devices of the "ocf.devices" file do.
     */
    public static void update(Resource resource, Map<String, Object> values) {
        synchronized (resource) {
            resource.rep.putAll(values);
        }
        Device device = owner(resource);
        if (values.containsKey("x.com.bridanix.id") && device != null) {
            for (Resource each : device.resources) {
                synchronized (each) {
                    each.rep.put("x.com.bridanix.cloud-device-id", values.get("x.com.bridanix.id"));
                }
            }
        }
        OcRepresentation now = snapshot(resource);
        for (OcResource.OnObserveListener observer : resource.observers) {
            replies.execute(() -> observer.onObserveCompleted(new ArrayList<>(), now, 0));
        }
    }

    static OcRepresentation snapshot(Resource resource) {
        synchronized (resource) {
            return new OcRepresentation(resource.uri, resource.rep);
        }
    }
}
