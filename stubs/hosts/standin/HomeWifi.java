// Host's part for the phone's Wi-Fi and mDNS under Robolectric (test scope). Robolectric keeps the state
// of the app's WifiManager (ShadowWifiManager: scan results, connection info, the networks the app adds
// and enables) and of its NsdManager (ShadowNsdManager: the discovery and resolve listeners the app
// registers), but no radio answers. This class is that radio and the home around the phone: the networks
// in range are the home networks below and the soft access points of the devices that are not set up yet
// (DeviceService adds its own); when the app enables a network, the phone joins it if it is in range and
// the key is right; an mDNS discovery of "_http._tcp." finds the devices that have joined the network the
// phone is on, and resolving one gives its address. install(app) is called by Hosts.start(): the phone is
// then on the home network.
package standin;

import android.app.Application;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeWifi {
    /** The home network (WPA2) the phone is on when the start begins, and its password. */
    public static final String HOME_SSID = "HomeNetwork";
    public static final String HOME_PASSWORD = "lights-on-2024";
    /** An open network in range. */
    public static final String OPEN_SSID = "CafeGuest";
    static final String SERVICE_TYPE = "_http._tcp.";

    /** A device's mDNS service on a network. */
    private static final class Service {
        final String network;
        final String name;
        final InetAddress host;

        Service(String network, String name, InetAddress host) {
            this.network = network;
            this.name = name;
            this.host = host;
        }

        NsdServiceInfo info(boolean resolved) {
            NsdServiceInfo info = new NsdServiceInfo();
            info.setServiceName(name);
            info.setServiceType(SERVICE_TYPE);
            if (resolved) {
                info.setHost(host);
                info.setPort(80);
            }
            return info;
        }
    }

    /** SSID -> password ("" for an open network) of the networks in range. */
    private static final Map<String, String> networks = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<String> softAps = new CopyOnWriteArrayList<>();
    private static final List<Service> services = new CopyOnWriteArrayList<>();
    /** The discovery listeners told of a service, and the resolve listeners answered. */
    private static final Set<Object> answered = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private static final Set<String> found = Collections.synchronizedSet(new HashSet<>());
    private static volatile Application app;
    private static volatile String connected;
    private static Thread radio;

    private HomeWifi() {
    }

    /** Puts the phone of this application on the home network, with nothing set up yet. */
    public static synchronized void install(Application application) {
        if (radio != null) {
            radio.interrupt();
        }
        app = application;
        networks.clear();
        networks.put(HOME_SSID, HOME_PASSWORD);
        networks.put(OPEN_SSID, "");
        softAps.clear();
        services.clear();
        answered.clear();
        found.clear();
        connect(HOME_SSID);
        radio = new Thread(HomeWifi::run, "home-wifi");
        radio.setDaemon(true);
        radio.start();
    }

    /** The home networks in range (not the devices' own access points): SSID -> password, "" when open. */
    public static Map<String, String> networks() {
        synchronized (networks) {
            return new LinkedHashMap<>(networks);
        }
    }

    /** Whether a device (or the phone) gets onto the network ssid with this password. */
    public static boolean accepts(String ssid, String password) {
        String key = networks.get(ssid);
        return key != null && key.equals(password == null ? "" : password);
    }

    /** The SSID the phone is on, null when it is on none. */
    public static String phoneNetwork() {
        return connected;
    }

    /** A device opens its own access point (it is waiting to be set up). */
    static void addSoftAp(String ssid) {
        if (!softAps.contains(ssid)) {
            softAps.add(ssid);
        }
        scan();
    }

    /**
     * A device has joined the network with its mDNS service: its access point goes away (a phone on it
     * drops off) and the service answers on that network.
     */
    static void joined(String softAp, String network, String serviceName, String ip) {
        softAps.remove(softAp);
        scan();
        if (softAp.equals(connected)) {
            connect(null);
        }
        try {
            services.add(new Service(network, serviceName, InetAddress.getByName(ip)));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ShadowWifiManager wifi() {
        return Shadow.extract(app.getSystemService(Context.WIFI_SERVICE));
    }

    private static void scan() {
        List<ScanResult> results = new ArrayList<>();
        int n = 0;
        for (Map.Entry<String, String> network : networks().entrySet()) {
            results.add(ShadowScanResult.newInstance(network.getKey(), "02:00:00:00:00:0" + n++,
                    network.getValue().isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        }
        for (String ssid : softAps) {
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:01:0" + n++, "[ESS]", -40, 2412));
        }
        wifi().setScanResults(results);
    }

    private static void connect(String ssid) {
        connected = ssid;
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        if (ssid != null) {
            shadow.setSSID(ssid);
            shadow.setSupplicantState(SupplicantState.COMPLETED);
        } else {
            shadow.setSupplicantState(SupplicantState.DISCONNECTED);
        }
        wifi().setConnectionInfo(info);
    }

    private static String unquote(String value) {
        return value == null ? null : value.replace("\"", "");
    }

    /** The radio: joins the networks the app enables and answers mDNS, every 50 ms. */
    private static void run() {
        Pair<Integer, Boolean> handled = null;
        scan();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                ShadowWifiManager wifi = wifi();
                Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
                if (enabled != null && enabled != handled) {
                    handled = enabled;
                    WifiConfiguration config = wifi.getWifiConfiguration(enabled.first);
                    String ssid = config == null ? null : unquote(config.SSID);
                    String key = config == null ? null : unquote(config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0]);
                    if (ssid != null && (softAps.contains(ssid) || accepts(ssid, key))) {
                        connect(ssid);
                    }
                }
                answerMdns();
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // the app changed its listeners meanwhile: look again next round
            }
        }
    }

    private static void answerMdns() {
        ShadowNsdManager nsd = Shadow.extract((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        List<NsdManager.DiscoveryListener> discoveries = nsd.getDiscoveryListeners(SERVICE_TYPE);
        for (Service service : services) {
            if (!service.network.equals(connected)) {
                continue;
            }
            if (discoveries != null) {
                for (NsdManager.DiscoveryListener discovery : discoveries) {
                    if (found.add(System.identityHashCode(discovery) + service.name)) {
                        discovery.onServiceFound(service.info(false));
                    }
                }
            }
            List<NsdManager.ResolveListener> resolves = nsd.getResolveListeners(service.info(false));
            if (resolves != null) {
                for (NsdManager.ResolveListener resolve : resolves) {
                    if (answered.add(resolve)) {
                        resolve.onServiceResolved(service.info(true));
                    }
                }
            }
        }
    }
}
