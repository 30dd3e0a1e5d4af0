/*
 * Wraps up to four optional backing objects (a light endpoint, plant data, a scene view model and
 * a local resource item) behind the DeviceInfo and AttributeDevice interfaces. Each call picks a
 * backing object by a fixed priority and forwards to it. When the chosen object is absent, it
 * falls back to an empty string, false, null or a fresh map. Identity reads and name writes prefer
 * the endpoint, then plant data, then the scene, while attribute reads and writes prefer the local
 * item, then the endpoint. open and close drive the local item's session, and copy and copyFrom
 * move the three model references between instances.
 */
package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.bridanix.lighting.cloud2.EliotWebSocket;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.DeviceTag;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.model.PlantData;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.model.SceneViewModel;
import us.bridanix.lighting.model.UserLocation;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.OCFHelper;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.view.AttributeDevice;
import us.bridanix.lighting.view.ControlledDevice;
import us.bridanix.lighting.view.DeviceInfo;
import us.bridanix.lighting.view.DeviceOperationListener;

public class DeviceViewModel implements DeviceInfo, AttributeDevice {


    private static final String TAG = DeviceViewModel.class.getSimpleName();
    private LightEndpoint deviceModel;
    private PlantData plantData;
    private SceneViewModel sceneViewModel;
    /**
     * The local item is kept apart from the three models: clearAll, copyFrom and copy leave it
     * out, and only the constructor, setDevice and clearDevice change it.
     */
    private LocalResourceItem device;

    public DeviceViewModel() {
        this(null, null, null, null);
    }


    /**
     * Identity source: endpoint first, then plant data, then scene. The local item is never
     * consulted, so setName and getModuleId act on a model and not on the local item.
     */
    protected final DeviceInfo getCurrentDevice() {
        return deviceModel != null
                ? deviceModel
                : (plantData !=null )
                ? plantData
                : (sceneViewModel != null) ? sceneViewModel : null;
    }

    /**
     * Attribute source: the local item wins over the endpoint, so while one is set every attribute
     * read, flag write and power query goes to it. Plant data and scene are never used here.
     */
    protected final AttributeDevice getDelegate() {
        return device != null
                ? device
                : deviceModel != null ? deviceModel : null;
    }

    /**
     * Widest lookup, used by isActive: local item, then endpoint, plant data and scene, returning
     * null only when all four are null.
     */
    protected final DeviceInfo getActiveDevice() {
        return device != null
                ? device
                : deviceModel != null
                ? deviceModel
                : (plantData !=null )
                ? plantData
                : (sceneViewModel != null) ? sceneViewModel : null;
    }

    /**
     * Reports no fault when there is neither a local item nor an endpoint.
     */
    @Override public boolean isLoadFaulted() {
        final AttributeDevice delegate = getDelegate();
        return (delegate != null) ? delegate.isLoadFaulted() : false;
    }

    /**
     * Only plant data holds a location; without it the value is dropped, and getLocation then
     * returns null.
     */
    public void setLocation(final UserLocation value) {
        if (plantData != null) {
            plantData.setLocation(value);
        }
    }

    /**
     * Forwards a reported power and level to the endpoint together with the device that sent them;
     * Dimmer calls this after a local level write. Nothing happens without an endpoint.
     */
    public void notifyValue(final PowerState powerState, final Integer level, final ControlledDevice device) {
        if (deviceModel != null) {
            deviceModel.applyState(powerState,  level, device);
        }
    }

    /**
     * Any argument may be null; the other constructors pass null for everything but one model.
     */
    public DeviceViewModel(final PlantData plantData, final LightEndpoint deviceModel, final SceneViewModel sceneViewModel, final LocalResourceItem deviceState) {
        this.plantData = plantData;
        this.deviceModel = deviceModel;
        this.sceneViewModel = sceneViewModel;
        this.device = deviceState;
    }

    public DeviceViewModel(final LightEndpoint deviceModel) {
        this(null, deviceModel, null, null);
    }

    public DeviceViewModel(final SceneViewModel deviceModel) {
        this(null, null, deviceModel, null);
    }

    public final void setDevice(final LocalResourceItem deviceState) {
        this.device = deviceState;
    }

    public final LocalResourceItem getDeviceState() {
        return this.device;
    }

    public final LightEndpoint getDeviceModel() {
        return deviceModel;
    }

    public final PlantData getPlantData() {
        return plantData;
    }

    public final void clearDevice() {
        device = null;
    }

    /**
     * Drops the three models but keeps the local item, so getDelegate can still reach it
     * afterwards.
     */
    public final void clearAll() {
        deviceModel = null;
        plantData = null;
        sceneViewModel = null;
    }

    /**
     * True when at least one of endpoint, plant data or scene is set; the local item does not
     * count.
     */
    public final boolean hasModel() {
        final Object model = deviceModel != null ? deviceModel : plantData;
        return (model != null ? model : sceneViewModel) != null;
    }

    public Map<String, String> getStringAttributes() {
        // A missing endpoint or config yields a new empty map on each call, so writes into it are
        // not kept; values are stored only through setStringAttributes.
        final Map<String, String> config = deviceModel != null ? deviceModel.getConfig() : null;
        return config != null ? config : new LinkedHashMap<>();
    }
    public Date getLastUpdated() {
        return deviceModel != null ? deviceModel.getLastUpdated() : null;
    }
    public Map<String, Object> getAttributes() {
        // Unlike getStringAttributes, this returns null rather than an empty map when there is no
        // endpoint.
        return deviceModel != null ? deviceModel.getAttributes() : null;
    }

    /**
     * The endpoint's attributes besides power, e.g. "level" or a group's "groupConfig".
     */
    public Map<String, Object> getExtraAttributes() {
        return getAttributes();
    }

    public Map<String, String> getIcons() {
        return deviceModel != null ? deviceModel.getIcons() : null;
    }

    public Map<String, Object> getValues(final Integer type, final Function1<? super LightEndpoint, Unit> listener) {
        // The listener is wrapped so a null listener is tolerated when the endpoint calls back;
        // without an endpoint nothing is refreshed and the listener is never invoked.
        Map<String, Object> map = this.deviceModel != null ? this.deviceModel.refreshState(type, new CallbackWrapper(listener)) : null;
        return map != null ? map : new HashMap<>();
    }

    public UserLocation getLocation() {
        return plantData!=null  ? plantData.getLocation() : null;
    }


    @Override public <K> K getAttribute(OcfKey key) {
        AttributeDevice delegate = getDelegate();
        return (delegate != null) ? delegate.<K>getAttribute(key) : null;
    }

    public void setAttributes(final Map<String, Object> attributes) {
        if (deviceModel!= null) {
            deviceModel.setAttributes(attributes);
        }
    }

    @Override public boolean isPowerOn() {
        AttributeDevice delegate = getDelegate();
        return (delegate != null) ? delegate.isPowerOn() : false;
    }

    /**
     * With neither local item nor endpoint the write is dropped, and the sync result and listener
     * are left untouched, as in setFlag and setAttributesWithCallback.
     */
    @Override public void setOcfValue(final OcfKey key, final Integer value, final BooleanSyncResult syncResult,
                                      final Function2<? super PowerState, ? super Integer, Unit> listener) {
        final AttributeDevice viewModel = getDelegate();
        if (viewModel != null) {
            viewModel.setOcfValue(key, value, syncResult, listener);
        }
    }

    @Override public void setFlag(final OcfKey key, final Boolean value,
                                  final BooleanSyncResult syncResult,
                                  final Function2<? super PowerState, ? super Integer, Unit> listener) {
        final AttributeDevice viewModel = getDelegate();
        if (viewModel != null) {
            viewModel.setFlag(key, value, syncResult, listener);
        }
    }

    /**
     * The map is handed to the endpoint's setIcons; the endpoint keeps the icons in its config.
     */
    public void setStringAttributes(final Map<String, String> icons) {
        if (deviceModel != null) {
            deviceModel.setIcons(icons);
        }
    }

    @Override public void setAttributesWithCallback(final Map<OcfKey, ?> attributes, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> listener) {

        final AttributeDevice viewModel = getDelegate();
        if (viewModel != null) {
            viewModel.setAttributesWithCallback(attributes, syncResult, listener);
        }
    }

    /**
     * Copies state into the current endpoint rather than replacing it; with no endpoint the
     * argument is ignored.
     */
    public void setModel(final LightEndpoint model) {
        if (deviceModel != null) {
            deviceModel.copyStateFrom(model);
        }
    }

    /**
     * Shares the other instance's three model references instead of copying them, and leaves this
     * instance's local item as it was.
     */
    public final void copyFrom(final DeviceViewModel data) {
        deviceModel = data.deviceModel;
        plantData = data.plantData;
        sceneViewModel = data.sceneViewModel;
    }

    public final void setSceneViewModel(final SceneViewModel sceneViewModel) {
        this.sceneViewModel = sceneViewModel;
    }

    /**
     * Scene-only getters: each of these returns null when no scene view model is set.
     */
    public String getBindingKey() {
        return (sceneViewModel != null) ? sceneViewModel.getBindingKey() : null;
    }

    public BindingState getBindingState() {
        return (sceneViewModel != null) ? sceneViewModel.getBindingState() : null;
    }

    public BindingState getToggleBindingState() {
        return (sceneViewModel != null) ? sceneViewModel.getToggleBindingState() : null;
    }

    public Integer getIconId() {
        return (sceneViewModel != null) ? sceneViewModel.getIconId() : null;
    }

    public List<SceneDeviceViewModel> getSceneItems() {
        return (sceneViewModel != null) ? sceneViewModel.getSceneItems() : null;
    }

    public String getScheduleSupportString() {
        return (sceneViewModel != null) ? sceneViewModel.getScheduleSupportString() : null;
    }

    public final SceneViewModel getSceneViewModel() {
        return sceneViewModel;
    }

    /**
     * Falls back to an empty string, like getName, getTitle, getVersion and getDeviceTypeId, so
     * callers never get null even with no model set.
     */
    @Override public String getModuleId() {
        final DeviceInfo info = getCurrentDevice();
        final String moduleId = info != null ? info.getModuleId() : null;
        return moduleId != null ? moduleId : "";
    }

    @Override public void setName(final String value) {
        final DeviceInfo info = getCurrentDevice();
        if (info != null) {
            info.setName(value);
        }
    }

    @Override public String getName() {
        final DeviceInfo info = getCurrentDevice();
        final String name = info != null ? info.getName() : null;
        return name != null ? name : "";
    }

    /**
     * Title and version come from the attribute source, not the identity source, so a local item's
     * values win here while getName still reads the endpoint.
     */
    @Override public String getTitle() {
        final AttributeDevice delegate = getDelegate();
        final String title = delegate != null ? delegate.getTitle() : null;
        return title != null ? title : "";
    }

    @Override public String getVersion() {
        final AttributeDevice delegate = getDelegate();
        final String version = delegate != null ? delegate.getVersion() : null;
        return version != null ? version : "";
    }

    @Override public String getDeviceTypeId() {
        final DeviceInfo info = getCurrentDevice();
        final String deviceTypeId = info != null ? info.getDeviceTypeId() : null;
        return deviceTypeId != null ? deviceTypeId : "";
    }

    @Override public boolean isAvailable() {
        final AttributeDevice delegate = getDelegate();
        return (delegate != null)  ? delegate.isAvailable() : false;
    }

    /**
     * Only plant data carries the owner email.
     */
    public String getOwnerEmail() {
        final String ownerEmail = (plantData != null) ? plantData.getOwnerEmail() : null;
        return ownerEmail != null ? ownerEmail : "";
    }

    public DeviceTag getDeviceTag() {
        return (deviceModel == null) ? null : deviceModel.getDeviceTag();
    }

    /**
     * Status and detail come straight from the local item, ignoring the endpoint, and are empty
     * without one.
     */
    public String getStatusText() {
        final String status = device != null ? device.getStatus() : null;
        return status != null ? status : "";
    }

    public String getDetail() {
        final String detail = device != null ? device.getDetail() : null;
        return detail != null ? detail : "";
    }

    @Override
    public MacAddress getDevice() {
        final AttributeDevice delegate = getDelegate();
        return delegate != null ? delegate.getDevice() : null;
    }

    /**
     * True when the local item is pending or any of the four backing objects is set; Dimmer writes
     * power only when this holds.
     */
    public boolean isActive() {
        return (device != null && device.isPending()) == true || getActiveDevice() != null;
    }

    /**
     * Compares the local item's power with the endpoint's; false whenever either is missing.
     */
    public final boolean hasStateChanged() {
        return device != null && deviceModel != null && (device.isPowerOn() != deviceModel.isPowerOn());
    }

    /**
     * Member module id to MAC address of a group; empty and not kept without an endpoint.
     */
    public final Map<String, String> getMacMap() {
        return deviceModel != null ? deviceModel.getMacMap() : new HashMap<>();
    }

    /**
     * Opening requires a listener; with null it only reports whether the local item is already
     * busy.
     */
    public boolean open(DeviceOperationListener listener) {
        if(listener != null) {
            Logger.debug(TAG, getDetail() + " (" + getName() + ") open" + " (" + getModuleId() + ")");
            if(device != null) {
                // The local item gets the module id of the first model that has one, endpoint
                // before plant data before scene, passed through OCFHelper.removeDashes.
                String id = deviceModel != null && deviceModel.getModuleId() != null ? deviceModel.getModuleId()
                        : plantData != null && plantData.getModuleId() != null ? plantData.getModuleId() : sceneViewModel != null ? sceneViewModel.getModuleId() : null;
                device.setModuleId(OCFHelper.removeDashes(id));
            }

            // A busy item is not opened again, so a repeated call while busy does not call open a
            // second time.
            if(device != null && !device.isBusy()) {
                device.open(listener);
            }

            // The shared plant socket is started on every open with a listener, whether or not a
            // local item exists.
            EliotWebSocket webSocket = PlantHolder.INSTANCE.getPlant();
            if(webSocket != null) {
                webSocket.start();
            }

            // The result reflects the busy state after the open attempt, not whether open was
            // called.
            return device != null && device.isBusy();
        } else {
            return device != null && device.isBusy();
        }
    }

    public void close() {
        Logger.debug(TAG, getDetail() + " (" + getName() + ") close" + " (" + getModuleId() + ")");
        // Only a busy local item is stopped; an idle or absent one is left as is.
        if(device != null && device.isBusy()) {
            if(device != null) {
                device.stop();
            }
        }
    }

    // Forwards refresh results to the optional listener.
    static final class CallbackWrapper extends Lambda implements Function1 {

        /**
         * May be null; invokeTyped checks it before each call.
         */
        final Function1 callback;
        @Override
        public Object invoke(Object param) {
            // The cast makes an argument that is not a LightEndpoint throw ClassCastException.
            invokeTyped((LightEndpoint)param);
            return Unit.INSTANCE;
        }

        public final void invokeTyped(LightEndpoint it) {
            final Function1 callback = this.callback;
            if (callback != null) {
                callback.invoke(it);
            }
        }

        CallbackWrapper(final Function1 callback) {
            // Arity 1 for the Kotlin Lambda base, matching Function1.
            super(1);
            this.callback = callback;
        }
    }

    /**
     * Each present model is copied through its own copy method, and the new instance starts with
     * no local item, so it is not tied to this instance's open session.
     */
    public final DeviceViewModel copy() {
        return new DeviceViewModel((plantData != null) ? plantData.getCopy() : null, deviceModel != null ? deviceModel.copy() : null, sceneViewModel != null ? sceneViewModel.getCopy() : null, null);
    }

}
