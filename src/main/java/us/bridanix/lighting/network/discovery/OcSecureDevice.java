/*
 * Wraps one discovered OcSecureResource and exposes its ID, IP address, status, owned status and
 * ownership transfer. Every member delegates to the wrapped resource, and the status getters can
 * throw OcException.
 */
package us.bridanix.lighting.network.discovery;

import org.iotivity.base.DeviceStatus;
import org.iotivity.base.OcException;
import org.iotivity.base.OcSecureResource;
import org.iotivity.base.OwnedStatus;

public final class OcSecureDevice {
    private final OcSecureResource secureResource;

    public OcSecureDevice(OcSecureResource ocSecureResource) {
        this.secureResource = ocSecureResource;
    }

    public final String getDeviceId() {
        return this.secureResource.getDeviceID();
    }

    public final String getIpAddress() {
        return this.secureResource.getIpAddr();
    }

    public final DeviceStatus getDeviceStatus() throws OcException {
        return this.secureResource.getDeviceStatus();
    }

    public final OwnedStatus getOwnedStatus() throws OcException {
        return this.secureResource.getOwnedStatus();
    }

    public final void doOwnershipTransfer(OcSecureResource.DoOwnershipTransferListener listener) throws OcException {
        this.secureResource.doOwnershipTransfer(listener);
    }
}
