// Stand-in for IoTivity (not served): an unowned simulated device as secure provisioning sees it.
package org.iotivity.base;

import java.util.Collections;
import java.util.List;

public class OcSecureResource {
    public interface DoOwnershipTransferListener {
        void doOwnershipTransferListener(List<ProvisionResult> provisionResultList, int hasError);
    }

    private final SimulatedNetwork.Device device;

    OcSecureResource(SimulatedNetwork.Device device) {
        this.device = device;
    }

    public String getDeviceID() {
        return device.id;
    }

    public String getIpAddr() {
        return device.ip;
    }

    public DeviceStatus getDeviceStatus() throws OcException {
        return device.online ? DeviceStatus.ON : DeviceStatus.OFF;
    }

    public OwnedStatus getOwnedStatus() throws OcException {
        return device.owned ? OwnedStatus.OWNED : OwnedStatus.UNOWNED;
    }

    /** Takes ownership of the device (just-works): it answers with 0, or 1 when it is gone. */
    public void doOwnershipTransfer(DoOwnershipTransferListener listener) throws OcException {
        SimulatedNetwork.replies.execute(() -> {
            boolean ok = device.online;
            if (ok) {
                device.owned = true;
            }
            listener.doOwnershipTransferListener(Collections.singletonList(new ProvisionResult(device.id, ok ? 0 : 1)), ok ? 0 : 1);
        });
    }
}
