package us.bridanix.lighting;

import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreProvider;
import standin.CloudService;
import standin.DeviceService;
import standin.HomeWifi;
import standin.PhoneApps;
import standin.PlayServices;
import standin.SignInBrowser;
import standin.SignInService;

/** The host's part for the start and the tests: the stand-ins of the outside systems. */
public final class Hosts {
    private Hosts() {
    }

    public static void start() {
        AndroidKeyStoreProvider.install();
        SignInService.start();
        SignInBrowser.install(RuntimeEnvironment.getApplication());
        // once per JVM on the port of bridanix.cloud.host; its state back to cloud.data on every start
        CloudService.start();
        PhoneApps.install(RuntimeEnvironment.getApplication());
        PlayServices.install(RuntimeEnvironment.getApplication());
        HomeWifi.install(RuntimeEnvironment.getApplication());
        // the simulated lights back to the "devices" of ocf.devices (read again on the next discovery)
        org.iotivity.base.SimulatedNetwork.reset();
        DeviceService.start();
    }
}
