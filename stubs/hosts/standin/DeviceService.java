// Stand-in for a new smart device waiting to be set up (test scope): a plug-in dimmer with the device
// code of stubs/hosts/device-qr.png (LWPPD_286D971A2B3C), which opens its own Wi-Fi access point SOFT_AP and answers its
// REST API there (the app's fixed address 192.168.10.1; the setting bridanix.device.host, default
// 127.0.0.1:8091, points the app at this server). Like the devices with older firmware it speaks plain
// http only: the app's https attempts (pinned certificate) end at once, then the app falls back to http.
// GET v1.0/wifi/fwversion gives its versions, GET v1.0/wifi/accesspoints the networks it sees (HomeWifi's),
// POST v1.0/wifi/config takes the home network's credentials and keeps them (credentials()). It answers
// only while the phone is on its access point. With credentials that let it onto a network in range it
// "joins" that network: its access point goes away, it answers mDNS there (HomeWifi) and it is an
// unowned OCF device in org.iotivity.base.SimulatedNetwork at HOME_IP (so provisioning and discovery find
// it). start() is the host's part (Hosts.start()): the device is back in its factory state each time.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.iotivity.base.SimulatedNetwork;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceService {
    /** The MAC address in the device code of stubs/hosts/device-qr.png. */
    public static final String MAC = "28:6D:97:1A:2B:3C";
    /** Its own access point, "BRIDANIX_" + the MAC address in lower case without colons. */
    public static final String SOFT_AP = "BRIDANIX_286d971a2b3c";
    /** Its address on the home network once it has joined. */
    public static final String HOME_IP = "192.0.2.40";
    public static final String FIRMWARE = "2.1.0.8";

    private static final Gson GSON = new Gson();
    /** The path that closes the server of an earlier sandbox of the same JVM (+ the process id). */
    private static final String CLOSE = "/standin/close/";
    private static ServerSocket server;
    private static volatile Map<String, Object> credentials;
    private static volatile boolean joins = true;
    private static volatile boolean joined;

    private DeviceService() {
    }

    /**
     * Starts the device's server and puts the device back in its factory state. When the server of an
     * earlier Robolectric sandbox of this JVM (another class loader) holds the port, that one is told
     * to close, so the server always answers for the phone and network of the running sandbox.
     */
    public static synchronized void start() {
        credentials = null;
        // the setting device.joins=false: a device that never shows up on the home network
        joins = !"false".equals(System.getProperty("device.joins"));
        if (joined) {
            // forget the device an earlier run set up: the simulated network is read again
            SimulatedNetwork.reset();
            joined = false;
        }
        HomeWifi.addSoftAp(SOFT_AP);
        if (server != null && !server.isClosed()) {
            return;
        }
        server = null;
        String[] address = System.getProperty("bridanix.device.host", "127.0.0.1:8091").split(":");
        InetSocketAddress at;
        try {
            at = new InetSocketAddress(InetAddress.getByName(address[0]), address.length > 1 ? Integer.parseInt(address[1]) : 80);
        } catch (IOException e) {
            throw new IllegalStateException("bad bridanix.device.host", e);
        }
        for (int attempt = 0; server == null; attempt++) {
            try {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(at);
                server = socket;
            } catch (IOException e) {
                if (attempt == 20) {
                    throw new IllegalStateException("another process listens at bridanix.device.host: give this run another -Dbridanix.device.host=127.0.0.1:<port>", e);
                }
                closeOther(at);
            }
        }
        ServerSocket listening = server;
        Thread accept = new Thread(() -> accept(listening), "device-service");
        accept.setDaemon(true);
        accept.start();
    }

    /** Asks the server at the address to close if it belongs to this JVM (an earlier sandbox's). */
    private static void closeOther(InetSocketAddress at) {
        try (Socket socket = new Socket()) {
            socket.connect(at, 1000);
            socket.getOutputStream().write(("POST " + CLOSE + ProcessHandle.current().pid() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            socket.getInputStream().read();
        } catch (IOException e) {
            // closed meanwhile
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The credentials the device was sent last (ssid, passphrase, security, ...), null before. */
    public static Map<String, Object> credentials() {
        return credentials;
    }

    /** false: the device takes the credentials but never shows up on the home network. */
    public static void setJoins(boolean value) {
        joins = value;
    }

    private static void accept(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "device-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            // a TLS handshake (0x16) or nothing: this firmware has no https, the connection just ends
            if (first < 0 || first == 0x16) {
                return;
            }
            in.reset();
            String[] request = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    return;
                }
                n += r;
            }
            String path = request.length > 1 ? request[1] : "";
            if (path.equals(CLOSE + ProcessHandle.current().pid())) {
                server.close();
                return;
            }
            // 192.168.10.1 is only there for a phone on the device's own access point
            if (!SOFT_AP.equals(HomeWifi.phoneNetwork())) {
                return;
            }
            String reply = answer(request[0], path, new String(body, StandardCharsets.UTF_8));
            byte[] bytes = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json"
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }

    private static String answer(String method, String path, String body) {
        if (method.equals("GET") && path.equals("/v1.0/wifi/fwversion")) {
            Map<String, Object> versions = new LinkedHashMap<>();
            versions.put("053FWVer", FIRMWARE);
            versions.put("InfFWVer", "1.4.2");
            versions.put("SerialNumber", "SN-P-1A2B3C");
            versions.put("HdwrId", "HW-286D97");
            versions.put("HdwrVer", "1.0");
            versions.put("ProdDate", "2024-02-01");
            versions.put("DeviceTag", "plugInDimmer");
            return GSON.toJson(versions);
        }
        if (method.equals("GET") && path.equals("/v1.0/wifi/accesspoints")) {
            List<Map<String, Object>> seen = new ArrayList<>();
            int n = 0;
            for (Map.Entry<String, String> network : HomeWifi.networks().entrySet()) {
                Map<String, Object> ap = new LinkedHashMap<>();
                ap.put("ssid", network.getKey());
                ap.put("bssid", "02:00:00:00:00:0" + n++);
                ap.put("security", network.getValue().isEmpty() ? "Open" : "Secure");
                ap.put("signal", -50);
                ap.put("encryption", network.getValue().isEmpty() ? "OPEN" : "WPA2-PERSONAL");
                seen.add(ap);
            }
            return GSON.toJson(Map.of("accesspoints", seen));
        }
        if (method.equals("POST") && path.equals("/v1.0/wifi/config")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> sent = GSON.fromJson(body, Map.class);
            credentials = sent;
            String ssid = (String) sent.get("ssid");
            String passphrase = (String) sent.get("passphrase");
            if (joins && HomeWifi.accepts(ssid, passphrase)) {
                // the device restarts its radio and joins the network a moment later
                Thread join = new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                    join(ssid);
                }, "device-join");
                join.setDaemon(true);
                join.start();
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("error", false);
            return ok.toString();
        }
        return null;
    }

    private static synchronized void join(String ssid) {
        SimulatedNetwork.Device device = new SimulatedNetwork.Device();
        device.ip = HOME_IP;
        device.id = "9a4f1c2e-5b7d-4e3a-8c6f-286d971a2b3c";
        device.owned = false;
        SimulatedNetwork.Resource dimmer = new SimulatedNetwork.Resource();
        dimmer.uri = "/ambient/dimmer";
        dimmer.rt = Arrays.asList("oic.r.bridanix.lighting");
        dimmer.rep.put("x.com.bridanix.wifi-mac-id", MAC);
        dimmer.rep.put("x.com.bridanix.power", false);
        dimmer.rep.put("x.com.bridanix.level", 0);
        dimmer.rep.put("x.com.bridanix.power.faulted", false);
        dimmer.rep.put("x.com.bridanix.053fwversion", FIRMWARE);
        SimulatedNetwork.Resource eliot = new SimulatedNetwork.Resource();
        eliot.uri = "/bridanix/eliot";
        eliot.rt = Arrays.asList("x.com.bridanix.eliot");
        eliot.rep.put("x.com.bridanix.wifi-mac-id", MAC);
        eliot.rep.put("x.com.bridanix.serialnumber", "SN-P-1A2B3C");
        eliot.rep.put("x.com.bridanix.hwid", "HW-286D97");
        eliot.rep.put("x.com.bridanix.hwver", "1.0");
        eliot.rep.put("x.com.bridanix.proddate", "2024-02-01");
        device.resources.add(dimmer);
        device.resources.add(eliot);
        SimulatedNetwork.add(device);
        joined = true;
        HomeWifi.joined(SOFT_AP, ssid, SOFT_AP, HOME_IP);
    }
}
