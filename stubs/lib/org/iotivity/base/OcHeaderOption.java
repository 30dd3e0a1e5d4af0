// Stand-in for IoTivity (not served): a CoAP header option; the simulated devices send none.
package org.iotivity.base;

public class OcHeaderOption {
}
