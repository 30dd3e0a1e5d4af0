// Stand-in for IoTivity (not served): the connectivity layer's settings; the simulated network has no TLS.
package org.iotivity.ca;

import org.iotivity.base.OcConnectivityType;

public final class CaInterface {
    private CaInterface() {
    }

    public static int setCipherSuite(OicCipher cipher, OcConnectivityType connectivityType) {
        return 0;
    }
}
