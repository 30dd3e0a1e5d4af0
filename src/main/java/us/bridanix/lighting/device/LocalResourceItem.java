/*
 * Wraps one OCF resource of a light reached on the local network, caching the last representation
 * it sent and reading every attribute from that cache. The cache is filled by a blocking get in
 * load, by put replies and by each observation started with open. Only isSupported,
 * getHardwareData and commissionOcf ask the device for it themselves. Writes go through put, whose
 * failures go to the listener set by open when there is one, else settle the caller's
 * BooleanSyncResult with false. The choice of v1 or v2 attribute names is made again from the
 * cache on each read and write.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.iotivity.base.ErrorCode;
import org.iotivity.base.ObserveType;
import org.iotivity.base.OcException;
import org.iotivity.base.OcHeaderOption;
import org.iotivity.base.OcRepresentation;
import org.iotivity.base.OcResource;

import us.bridanix.lighting.cloud2.Module;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.model.HardwareData;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceType;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.OCFHelper;
import us.bridanix.lighting.view.AttributeDevice;
import us.bridanix.lighting.view.DeviceInfo;
import us.bridanix.lighting.view.DeviceOperationListener;

/**
 * A light's OCF resource on the local network. It keeps the last representation the device sent
 * (from a get, a put reply or an observation) and writes attributes with puts. Keys are the v2
 * ("x.com.bridanix.*") names when the device reports those, otherwise the v1 names.
 */
public class LocalResourceItem implements DeviceInfo, AttributeDevice {

    /**
     * Milliseconds the blocking get in load waits for the device.
     */
    private static final String TAG = LocalResourceItem.class.getSimpleName();
    private static final long REQUEST_TIMEOUT = 5000;
    /**
     * Milliseconds commissionOcf waits for the outcome of its put.
     */
    private static final long COMMISSION_TIMEOUT = 10000;

    private final OcResource resource;
    /**
     * Written in the get, put and observe callbacks and read by the getters, hence volatile; null
     * until the first answer.
     */
    private volatile OcRepresentation representation;
    /**
     * Set by setModuleId; when non-null it wins over any id the device reports.
     */
    private String moduleId;
    /**
     * Set by open and cleared by release; failed puts and failed observations are routed to it.
     */
    private DeviceOperationListener listener;
    /**
     * True from open until the observation fails or stop cancels it; stop checks it so that
     * cancelObserve is only called while observing.
     */
    private volatile boolean observing;
    private volatile boolean pending;

    public LocalResourceItem(OcResource resource) {
        this.resource = resource;
    }

    /**
     * Reads the representation once (blocking, up to 5 s). Resources that do not answer are not
     * supported.
     */
    public boolean isSupported() {
        return load() != null;
    }

    /**
     * Stops observing and drops the listener.
     */
    public void release() {
        stop();
        // Afterwards failed puts settle their own results with false instead of reaching a
        // listener.
        listener = null;
    }

    /**
     * Only a call that finds the cache empty sends a request; once a representation is kept it is
     * returned as is, so later calls see newer data only if a put or an observation replaced it.
     */
    private OcRepresentation load() {
        if (representation == null) {
            final BooleanSyncResult result = new BooleanSyncResult();
            // pending covers only the blocking wait: it returns to false after the await, whether
            // the reply came, failed or timed out.
            pending = true;
            try {
                resource.get(new HashMap<String, String>(), new OcResource.OnGetListener() {
                    @Override
                    public void onGetCompleted(List<OcHeaderOption> headerOptionList, OcRepresentation ocRepresentation) {
                        // A reply that arrives after the 5 s wait still fills the cache, so a
                        // later call may find it.
                        representation = ocRepresentation;
                        result.sendBooleanResult(true);
                    }

                    @Override
                    public void onGetFailed(Throwable ex) {
                        Logger.errorWithThrowable(TAG, "Failed to get " + getDetail(), ex);
                        result.sendBooleanResult(false);
                    }
                });
                // The await's outcome is not used; success shows in whether the callback filled
                // the cache.
                result.awaitSuccessWithTimeout(REQUEST_TIMEOUT);
            } catch (OcException e) {
                Logger.errorWithException(TAG, "Failed to get " + getDetail(), e);
            }
            pending = false;
        }
        // Null when the get failed, threw or did not answer in time.
        return representation;
    }

    /**
     * True when the device reports a key that only the v2 naming has.
     */
    private boolean isVersion2() {
        // Read once into a local, so a concurrent replacement cannot change the snapshot mid-scan.
        OcRepresentation rep = representation;
        if (rep != null) {
            for (OcfKey key : OcfKey.values()) {
                // A v2 name that is also some key's v1 name proves nothing and is skipped; a
                // representation holding only v1 names gives false.
                if (rep.hasAttribute(key.getV2Key()) && !isV1Key(key.getV2Key())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear search over the v1 names of all OcfKey values.
     */
    private static boolean isV1Key(String name) {
        for (OcfKey key : OcfKey.values()) {
            if (key.getV1Key().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isVersion2 runs on each call, so with no representation cached false is passed.
     */
    private String keyOf(OcfKey key) {
        return OCFHelper.selectKey(key, isVersion2());
    }

    @Override
    public <K> K getAttribute(OcfKey key) {
        // Null for an empty cache, an unresolved name, an absent attribute or a read error alike,
        // so callers cannot tell these apart.
        OcRepresentation rep = representation;
        String name = keyOf(key);
        if (rep == null || name == null || !rep.hasAttribute(name)) {
            return null;
        }
        try {
            return rep.<K>getValue(name);
        } catch (OcException e) {
            Logger.errorWithException(TAG, "Failed to read " + name, e);
            return null;
        }
    }

    /**
     * Any non-null value becomes text, so a number 3 reads as "3".
     */
    private String getString(OcfKey key) {
        Object value = getAttribute(key);
        return value != null ? value.toString() : null;
    }

    /**
     * A Boolean is used as is and a Number counts when nonzero; e.g. 1 gives true, 0.5 truncates
     * to 0 and gives false, and null or text gives false.
     */
    private static boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof Number && ((Number) value).intValue() != 0;
    }

    private PowerState getPowerState() {
        // The fault check comes first, so a load reported both faulted and powered on yields
        // FAULTED.
        if (isLoadFaulted()) {
            return PowerState.FAULTED;
        }
        return isPowerOn() ? PowerState.ON : PowerState.OFF;
    }

    private Integer getLevel() {
        Object value = getAttribute(OcfKey.LEVEL);
        // Missing or non-numeric values give null; a level of 42.7 becomes 42.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /**
     * The module id pushed in from the cloud item, or else the one the device reports.
     */
    @Override
    public String getModuleId() {
        if (moduleId != null) {
            return moduleId;
        }
        // Falls back to DID_V3 when MODULE_ID is absent; null when neither is reported.
        String id = getString(OcfKey.MODULE_ID);
        return id != null ? id : getString(OcfKey.DID_V3);
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public String getName() {
        return getString(OcfKey.NAME);
    }

    @Override
    public void setName(String name) {
        // A put with no result or callback, so a failure reaches only the listener set by open.
        put(Collections.singletonMap(OcfKey.NAME, name), null, null);
    }

    @Override
    public String getDeviceTypeId() {
        // Chosen only by the URI's ending; any other resource has no device type id.
        String uri = resource.getUri();
        if (uri.endsWith("/dimmer")) {
            return DeviceType.WIFI_DIMMER.getCloudId();
        }
        if (uri.endsWith("/binarySwitch")) {
            return DeviceType.WIFI_SWITCH.getCloudId();
        }
        return null;
    }

    /**
     * The firmware version.
     */
    @Override
    public String getTitle() {
        return getString(OcfKey.FW_VERSION_053);
    }

    /**
     * The hardware version.
     */
    @Override
    public String getVersion() {
        return getString(OcfKey.HW_VER);
    }

    /**
     * The firmware version of the Infineon chip.
     */
    public String getStatus() {
        return getString(OcfKey.FW_VERSION_INFINEON);
    }

    /**
     * Host and path of the resource, for logs.
     */
    public String getDetail() {
        return resource.getHost() + resource.getUri();
    }

    /**
     * The address part of the resource's host, e.g. "192.168.1.5" for "coap://192.168.1.5:5683".
     */
    public String getIpAddress() {
        String host = resource.getHost();
        int start = host.indexOf("://");
        String address = start >= 0 ? host.substring(start + 3) : host;
        if (address.startsWith("[")) {
            return address.substring(1, address.indexOf(']'));
        }
        int port = address.lastIndexOf(':');
        return port >= 0 ? address.substring(0, port) : address;
    }

    public MacAddress getMacAddress() {
        String mac = getString(OcfKey.MAC_ADDRESS);
        return mac != null ? new MacAddress(mac) : null;
    }

    @Override
    public MacAddress getDevice() {
        return getMacAddress();
    }

    /**
     * The serial number, hardware id, hardware version and production date (yyyy-MM-dd) the
     * device reports, or null when one of them is missing.
     */
    public HardwareData getHardwareData() {
        // Fills the cache first so a fresh item can answer; after a failed get all four values are
        // null and so is the result.
        load();
        String serialNumber = getString(OcfKey.SERIAL_NUMBER);
        String hardwareId = getString(OcfKey.HW_ID);
        String hardwareVersion = getString(OcfKey.HW_VER);
        String productionDate = getString(OcfKey.PROD_DATE);
        if (serialNumber == null || hardwareId == null || hardwareVersion == null || productionDate == null) {
            return null;
        }
        try {
            // Locale.US keeps parsing independent of the phone's locale; "2021-03-04" parses,
            // while "04/03/2021" throws and gives null.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(productionDate);
            return new HardwareData(serialNumber, hardwareId, hardwareVersion, date);
        } catch (ParseException e) {
            Logger.errorWithException(TAG, "Invalid production date " + productionDate, e);
            return null;
        }
    }

    /**
     * Writes the cloud module id into the device. Blocks until the device answers, then calls
     * onResult with the outcome, or calls onTimeout when it does not answer within 10 s.
     */
    public void commissionOcf(Module moduleData, Function1<? super Boolean, Unit> onResult, Function0<Unit> onTimeout) {
        BooleanSyncResult result = new BooleanSyncResult();
        // A null module or id skips the put and settles the result at false, so onResult(false)
        // runs at once.
        String id = moduleData != null ? moduleData.getModuleId() : null;
        if (id != null) {
            // The cache must be loaded before put so keyOf can pick the v2 name when the device
            // uses it.
            load();
            // On success the put sends true; on failure with a listener set the listener gets this
            // result to settle, else it gets false.
            put(Collections.singletonMap(OcfKey.OCF_COMMISSIONING_MODULE_ID, id), result, null);
        } else {
            result.sendBooleanResult(false);
        }
        // A null from the timed await is taken as no answer; both callbacks run on the calling
        // thread after the wait.
        if (result.awaitWithTimeout(COMMISSION_TIMEOUT) == null) {
            onTimeout.invoke();
        } else {
            onResult.invoke(result.getResult());
        }
    }

    @Override
    public boolean isAvailable() {
        return representation != null;
    }

    @Override
    public boolean isPowerOn() {
        return asBoolean(getAttribute(OcfKey.POWER));
    }

    /**
     * True while the device reports its load as faulted.
     */
    @Override
    public boolean isLoadFaulted() {
        return asBoolean(getAttribute(OcfKey.FAULTED));
    }

    @Override
    public void setOcfValue(OcfKey key, Integer value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete) {
        put(Collections.singletonMap(key, value), syncResult, complete);
    }

    @Override
    public void setFlag(OcfKey key, Boolean value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete) {
        put(Collections.singletonMap(key, value), syncResult, complete);
    }

    @Override
    public void setAttributesWithCallback(Map<OcfKey, ? extends Object> attributes, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete) {
        // All entries go out in a single request, while setOcfValue and setFlag send one each.
        put(attributes, syncResult, complete);
    }

    /**
     * Sends the changes in one put. On success the result gets true and complete the reported
     * power state and level. On failure the open listener gets the changes back (so they can be
     * sent another way); without a listener the result gets false.
     */
    private void put(final Map<OcfKey, ? extends Object> changes, final BooleanSyncResult syncResult,
                     final Function2<? super PowerState, ? super Integer, Unit> complete) {
        // Names are resolved per entry from the cache as it is now, so the naming is that of the
        // last representation kept.
        final OcRepresentation request = new OcRepresentation();
        // Cleared in either put callback or when the call throws at once.
        pending = true;
        try {
            for (Map.Entry<OcfKey, ? extends Object> change : changes.entrySet()) {
                String name = keyOf(change.getKey());
                Object value = change.getValue();
                // An Integer stays whole, other numbers go as double (a Long 5 is sent as 5.0),
                // other objects as text, and a null value is left out, so a map of only nulls
                // sends an empty representation.
                if (value instanceof Boolean) {
                    request.setValue(name, (Boolean) value);
                } else if (value instanceof Integer) {
                    request.setValue(name, (Integer) value);
                } else if (value instanceof Number) {
                    request.setValue(name, ((Number) value).doubleValue());
                } else if (value != null) {
                    request.setValue(name, value.toString());
                }
            }
            resource.put(request, new HashMap<String, String>(), new OcResource.OnPutListener() {
                @Override
                public void onPutCompleted(List<OcHeaderOption> headerOptionList, OcRepresentation ocRepresentation) {
                    pending = false;
                    // A reply without a representation keeps the old cache, so complete then
                    // reports the state from before the put.
                    if (ocRepresentation != null) {
                        representation = ocRepresentation;
                    }
                    if (syncResult != null) {
                        // The result is settled before complete runs, so a thread waiting on it
                        // may resume first.
                        syncResult.sendBooleanResult(true);
                    }
                    if (complete != null) {
                        complete.invoke(getPowerState(), getLevel());
                    }
                }

                @Override
                public void onPutFailed(Throwable ex) {
                    Logger.errorWithThrowable(TAG, "Failed to put " + getDetail(), ex);
                    // A throwable that is not an OcException is reported as ErrorCode.ERROR.
                    failed(changes, syncResult, ex instanceof OcException ? ((OcException) ex).getErrorCode() : ErrorCode.ERROR);
                }
            });
        } catch (OcException e) {
            Logger.errorWithException(TAG, "Failed to put " + getDetail(), e);
            failed(changes, syncResult, e.getErrorCode());
        }
    }

    private void failed(Map<OcfKey, ? extends Object> changes, BooleanSyncResult syncResult, ErrorCode errorCode) {
        pending = false;
        // Read once, so a release on another thread cannot null it between the check and the call.
        DeviceOperationListener current = listener;
        if (current != null) {
            // The listener then owns syncResult: it is not settled here, so a caller waiting on it
            // depends on the listener.
            current.onResult(changes, syncResult, errorCode);
        } else if (syncResult != null) {
            syncResult.sendBooleanResult(false);
        }
    }

    /**
     * Observes the resource: every representation the device sends is kept and reported to the
     * listener as a local change; a failed observation reports that the resource is gone.
     */
    public void open(DeviceOperationListener listener) {
        // Stored before observing starts, so the first notification already finds it.
        this.listener = listener;
        observing = true;
        try {
            resource.observe(ObserveType.OBSERVE, new HashMap<String, String>(), new OcResource.OnObserveListener() {
                @Override
                public void onObserveCompleted(List<OcHeaderOption> headerOptionList, OcRepresentation ocRepresentation, int sequenceNumber) {
                    // Each notification replaces the cache outright and then calls onStart.
                    representation = ocRepresentation;
                    DeviceOperationListener current = LocalResourceItem.this.listener;
                    if (current != null) {
                        current.onStart();
                    }
                }

                @Override
                public void onObserveFailed(Throwable ex) {
                    Logger.errorWithThrowable(TAG, "Observation failed for " + getDetail(), ex);
                    // Cleared so that stop does not cancel an observation that already ended.
                    observing = false;
                    DeviceOperationListener current = LocalResourceItem.this.listener;
                    if (current != null) {
                        // Null changes and a null result set this apart from a failed put, which
                        // passes its changes.
                        current.onResult(null, null, ex instanceof OcException ? ((OcException) ex).getErrorCode() : ErrorCode.ERROR);
                    }
                }
            });
        } catch (OcException e) {
            Logger.errorWithException(TAG, "Failed to observe " + getDetail(), e);
            // The listener stays set even though nothing is observed.
            observing = false;
        }
    }

    public void stop() {
        if (observing) {
            // Cleared before cancelling, so a second stop does nothing even if cancelObserve
            // threw.
            observing = false;
            try {
                resource.cancelObserve();
            } catch (OcException e) {
                Logger.errorWithException(TAG, "Failed to cancel the observation of " + getDetail(), e);
            }
        }
    }

    /**
     * True while the resource is observed.
     */
    public boolean isBusy() {
        return observing;
    }

    /**
     * True while a get or put waits for the device.
     */
    public boolean isPending() {
        return pending;
    }

    @Override
    public String toString() {
        // Ends in "null" when no module id is known.
        return getDetail() + " " + getModuleId();
    }
}
