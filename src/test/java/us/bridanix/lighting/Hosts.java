package us.bridanix.lighting;

import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreProvider;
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
    }
}
