/*
 * Static wrappers over the IoTivity provisioning calls that the OCF client uses. Call
 * initProvisioning before discovery or ownership transfer, and closeProvisioning when provisioning
 * is done. Discovery results come back as OcSecureDevice wrappers. Each other method passes its
 * arguments, return codes and OcException straight through.
 */
package us.bridanix.lighting.network.discovery;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.iotivity.base.MVJustWorksOptionMask;
import org.iotivity.base.OcException;
import org.iotivity.base.OcProvisioning;
import org.iotivity.base.OcSecureResource;
import org.iotivity.base.OxmType;

public final class OcProvisioningKt {

    /**
     * Asks only the given address for unowned devices, waiting up to waitTimeInSeconds. Each
     * OcSecureResource is wrapped in the same order it was returned, so an empty result gives an
     * empty list.
     */
    public static final List<OcSecureDevice> discoverUnownedDevices(String ipAddr, int waitTimeInSeconds) throws OcException {
        Iterable resources = OcProvisioning.discoverUnownedDeviceInUnicast(ipAddr, waitTimeInSeconds);
        // The initial capacity is the result's size when it is a Collection, otherwise 10.
        List<OcSecureDevice> devices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(resources, 10));
        for (Object item : resources) {
            OcSecureResource resource = (OcSecureResource) item;
            devices.add(new OcSecureDevice(resource));
        }
        return devices;
    }

    public static final void initProvisioning(String filePath) throws OcException {
        OcProvisioning.provisionInit(filePath);
    }

    public static final void closeProvisioning() throws OcException {
        OcProvisioning.provisionClose();
    }

    public static final int setMutualVerifyOptions(EnumSet<MVJustWorksOptionMask> optionMask) throws OcException {
        return OcProvisioning.setMVJustWorksOptions(optionMask);
    }

    public static final int unsetDisplayNumListener() throws OcException {
        return OcProvisioning.unsetDisplayNumListener();
    }

    public static final int unsetConfirmNumListener() throws OcException {
        return OcProvisioning.unsetConfirmNumListener();
    }

    public static final void setOwnershipTransferCallback(OxmType type, OcProvisioning.PinCallbackListener listener) throws OcException {
        OcProvisioning.setOwnershipTransferCBdata(type, listener);
    }
}
