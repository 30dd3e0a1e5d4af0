// Stand-in for IoTivity (not served): a found resource of a simulated device. get, put and observe
// reach the device's state in SimulatedNetwork; a device that is offline fails them.
package org.iotivity.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OcResource {
    public interface OnGetListener {
        void onGetCompleted(List<OcHeaderOption> headerOptionList, OcRepresentation ocRepresentation);

        void onGetFailed(Throwable ex);
    }

    public interface OnPutListener {
        void onPutCompleted(List<OcHeaderOption> headerOptionList, OcRepresentation ocRepresentation);

        void onPutFailed(Throwable ex);
    }

    public interface OnObserveListener {
        void onObserveCompleted(List<OcHeaderOption> headerOptionList, OcRepresentation ocRepresentation, int sequenceNumber);

        void onObserveFailed(Throwable ex);
    }

    private final SimulatedNetwork.Resource resource;
    private final String ip;
    private String host;
    private OnObserveListener observer;

    OcResource(SimulatedNetwork.Device device, SimulatedNetwork.Resource resource) {
        this.resource = resource;
        this.ip = device.ip;
        this.host = "coap://" + device.ip + ":5683";
    }

    public String getUri() {
        return resource.uri;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<String> getAllHosts() {
        return Arrays.asList("coap://" + ip + ":5683", "coaps://" + ip + ":5684");
    }

    private boolean reachable() {
        SimulatedNetwork.Device device = SimulatedNetwork.owner(resource);
        return device != null && device.online;
    }

    private OcException unreachable() {
        return new OcException(ErrorCode.TIMEOUT, "no reply from " + host + resource.uri);
    }

    /**
     * The query map is ignored here and an offline device fails at once with TIMEOUT, whereas
     * IoTivity sends the query and fails only after waiting out its timeout.
     */
    public void get(Map<String, String> queryParamsMap, OnGetListener onGetListener) throws OcException {
        SimulatedNetwork.replies.execute(() -> {
            if (reachable()) {
                onGetListener.onGetCompleted(new ArrayList<>(), SimulatedNetwork.snapshot(resource));
            } else {
                onGetListener.onGetFailed(unreachable());
            }
        });
    }

    public void put(OcRepresentation representation, Map<String, String> queryParamsMap, OnPutListener onPutListener) throws OcException {
        SimulatedNetwork.replies.execute(() -> {
            if (reachable()) {
                SimulatedNetwork.update(resource, representation.getValues());
                onPutListener.onPutCompleted(new ArrayList<>(), SimulatedNetwork.snapshot(resource));
            } else {
                onPutListener.onPutFailed(unreachable());
            }
        });
    }

    public void observe(ObserveType observeType, Map<String, String> queryParamsMap, OnObserveListener onObserveListener) throws OcException {
        cancelObserve();
        observer = onObserveListener;
        resource.observers.add(onObserveListener);
        SimulatedNetwork.replies.execute(() -> {
            if (reachable()) {
                // The sequence number is always 0 here, later notifications included, unlike
                // IoTivity, whose notifications carry the server's sequence number.
                onObserveListener.onObserveCompleted(new ArrayList<>(), SimulatedNetwork.snapshot(resource), 0);
            } else {
                onObserveListener.onObserveFailed(unreachable());
            }
        });
    }

    public void cancelObserve() throws OcException {
        if (observer != null) {
            resource.observers.remove(observer);
            observer = null;
        }
    }
}
