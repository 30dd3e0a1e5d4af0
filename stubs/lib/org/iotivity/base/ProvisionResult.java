// Stand-in for IoTivity (not served): the outcome of a provisioning step for one device.
package org.iotivity.base;

public class ProvisionResult {
    private final String devId;
    private final int result;

    public ProvisionResult(String devId, int result) {
        this.devId = devId;
        this.result = result;
    }

    public String getDevId() {
        return devId;
    }

    public int getResult() {
        return result;
    }
}
