// Stand-in for IoTivity (not served): secure provisioning over the simulated devices.
package org.iotivity.base;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class OcProvisioning {
    public interface PinCallbackListener {
        String pinCallbackListener();
    }

    private static String dbPath;

    private OcProvisioning() {
    }

    public static void provisionInit(String dbPath) throws OcException {
        OcProvisioning.dbPath = dbPath;
    }

    public static void provisionClose() throws OcException {
        dbPath = null;
    }

    /** The unowned devices that answer at ipAddr; an empty list when none is there. */
    public static List<OcSecureResource> discoverUnownedDeviceInUnicast(String ipAddr, int timeout) throws OcException {
        if (dbPath == null) {
            throw new OcException(ErrorCode.ERROR, "provisioning is not initialised");
        }
        List<OcSecureResource> unowned = new ArrayList<>();
        SimulatedNetwork.Device device = SimulatedNetwork.find(ipAddr);
        if (device != null && device.online && !device.owned) {
            unowned.add(new OcSecureResource(device));
        }
        return unowned;
    }

    /**
     * These calls return 0 and set nothing in this stub, whereas IoTivity hands options and
     * listeners to its native provisioning layer; setOwnershipTransferCBdata likewise ignores its
     * arguments.
     */
    public static int setMVJustWorksOptions(EnumSet<MVJustWorksOptionMask> optionMask) throws OcException {
        return 0;
    }

    public static int unsetDisplayNumListener() throws OcException {
        return 0;
    }

    public static int unsetConfirmNumListener() throws OcException {
        return 0;
    }

    public static void setOwnershipTransferCBdata(OxmType type, PinCallbackListener pinCallbackListener) throws OcException {
    }
}
