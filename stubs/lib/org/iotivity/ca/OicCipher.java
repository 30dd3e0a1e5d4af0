// Stand-in for IoTivity (not served): the TLS cipher suites of org.iotivity.ca that the app names.
package org.iotivity.ca;

public enum OicCipher {
    TLS_ECDH_anon_WITH_AES_128_CBC_SHA
}
