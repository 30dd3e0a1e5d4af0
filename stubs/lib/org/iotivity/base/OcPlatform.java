// Stand-in for IoTivity (not served): configuration and resource discovery over the simulated devices.
package org.iotivity.base;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class OcPlatform {
    public interface OnResourcesFoundListener {
        void onResourcesFound(OcResource[] ocResources);

        void onFindResourcesFailed(Throwable throwable, String uri);
    }

    private static PlatformConfig config;

    private OcPlatform() {
    }

    public static synchronized void Configure(PlatformConfig platformConfig) {
        config = platformConfig;
        // In this stub, Configure starts no network stack as IoTivity does; it only keeps the
        // config and loads the simulated devices.
        SimulatedNetwork.devices();
    }

    /**
     * Finds the resources of the reachable devices at host ("" for every device) whose resource types
     * match the query's rt, e.g. "/oic/res?rt=oic.r.bridanix.lighting".
     */
    public static void findResources(String host, String resourceUri, EnumSet<OcConnectivityType> connectivityTypeSet,
                                     OnResourcesFoundListener onResourcesFoundListener) throws OcException {
        if (config == null) {
            throw new OcException(ErrorCode.ERROR, "OcPlatform is not configured");
        }
        int q = resourceUri.indexOf("rt=");
        String rt = q < 0 ? null : resourceUri.substring(q + 3);
        List<OcResource> found = new ArrayList<>();
        for (SimulatedNetwork.Device device : SimulatedNetwork.devices()) {
            if (!device.online || !(host == null || host.isEmpty() || host.contains(device.ip))) {
                continue;
            }
            for (SimulatedNetwork.Resource resource : device.resources) {
                if (rt == null || resource.rt.contains(rt)) {
                    found.add(new OcResource(device, resource));
                }
            }
        }
        if (!found.isEmpty()) {
            OcResource[] result = found.toArray(new OcResource[0]);
            SimulatedNetwork.discovery.execute(() -> onResourcesFoundListener.onResourcesFound(result));
        }
    }
}
