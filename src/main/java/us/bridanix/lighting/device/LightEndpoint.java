package us.bridanix.lighting.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.bridanix.lighting.cloud2.DeviceManagementImpl;
import us.bridanix.lighting.cloud2.Module;
import us.bridanix.lighting.cloud2.ModuleStatus;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.cloud2.Tag;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.DeviceTag;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceIcons;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.view.AttributeDevice;
import us.bridanix.lighting.view.ControlledDevice;
import us.bridanix.lighting.view.DeviceInfo;

/**
 * The cloud side of a module: its catalog record and the state last reported for it (power,
 * level, faulted). Commands go to the cloud. The module's string tags (icons, device tag) are its
 * config; its attributes hold the same tags plus the reported level, and for a group the member
 * list (tag "moduleList") under "groupConfig".
 */
public class LightEndpoint implements DeviceInfo, AttributeDevice {

    private static final String TAG = LightEndpoint.class.getSimpleName();

    private final Module module;
    private boolean on;
    private Boolean faulted;
    private boolean online;
    private Map<String, String> config;
    private Map<String, Object> attributes;
    private Map<String, String> macMap;
    private Date lastUpdated;

    public LightEndpoint(Module module) {
        this.module = module;
        this.lastUpdated = new Date();
        applyModule(module);
    }

    private void applyModule(Module source) {
        ModuleStatus status = source.getStatus();
        this.on = status == ModuleStatus.ON;
        this.online = status == ModuleStatus.ON || status == ModuleStatus.OFF;
        this.faulted = source.isFaulted();
        this.config = new HashMap<>();
        this.attributes = new HashMap<>();
        List<Tag> tags = source.getTags();
        if (tags != null) {
            for (Tag tag : tags) {
                // the cloud keeps the icon glyphs as hex ("25cf") and the level as text ("80")
                String value = tag.getKey().startsWith("deviceIcon") ? DeviceIcons.hexToUnicode(tag.getValue()) : tag.getValue();
                config.put(tag.getKey(), value);
                attributes.put("moduleList".equals(tag.getKey()) ? "groupConfig" : tag.getKey(),
                        "level".equals(tag.getKey()) && value.matches("\\d+") ? (Object) Integer.valueOf(value) : value);
            }
        }
    }

    /**
     * The module's earlier (Artik) id, under which older favorites were stored.
     */
    public String getModel() {
        return module.getInternalId();
    }

    @Override
    public String getModuleId() {
        return module.getModuleId();
    }

    @Override
    public String getName() {
        return module.getName();
    }

    @Override
    public void setName(String name) {
        module.setName(name);
    }

    @Override
    public String getDeviceTypeId() {
        return module.getDeviceType();
    }

    /**
     * The firmware version.
     */
    @Override
    public String getTitle() {
        return module.getFirmwareVersion();
    }

    /**
     * The hardware version.
     */
    @Override
    public String getVersion() {
        return module.getHardwareVersion();
    }

    /**
     * True while the cloud reports the module on or off.
     */
    @Override
    public boolean isAvailable() {
        return online;
    }

    @Override
    public MacAddress getDevice() {
        return new MacAddress(module.getMacAddress());
    }

    @Override
    public boolean isPowerOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        this.lastUpdated = new Date();
    }

    public Boolean isFaulted() {
        return faulted;
    }

    public void setFaulted(boolean faulted) {
        this.faulted = faulted;
        this.lastUpdated = new Date();
    }

    /**
     * True while the cloud reports the module's load as faulted.
     */
    @Override
    public boolean isLoadFaulted() {
        return Boolean.TRUE.equals(faulted);
    }

    @Override
    public <K> K getAttribute(OcfKey key) {
        Object value;
        switch (key) {
            case POWER:
                value = on;
                break;
            case FAULTED:
                value = faulted;
                break;
            case NAME:
                value = getName();
                break;
            case MODULE_ID:
                value = getModuleId();
                break;
            case MAC_ADDRESS:
                value = module.getMacAddress();
                break;
            default:
                value = attributes != null ? attributes.get(key.getV1Key()) : null;
                break;
        }
        return (K) value;
    }

    @Override
    public void setOcfValue(OcfKey key, Integer value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete) {
        Map<OcfKey, Object> changes = new HashMap<>();
        changes.put(key, value);
        send(changes, syncResult, complete);
    }

    @Override
    public void setFlag(OcfKey key, Boolean value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete) {
        Map<OcfKey, Object> changes = new HashMap<>();
        changes.put(key, value);
        send(changes, syncResult, complete);
    }

    @Override
    public void setAttributesWithCallback(Map<OcfKey, ? extends Object> attributes, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete) {
        send(attributes, syncResult, complete);
    }

    /**
     * Sends power and level to the cloud in the background. On success the state is kept, the
     * result gets true and complete the new power state and level; otherwise the result gets false.
     */
    private void send(final Map<OcfKey, ? extends Object> changes, final BooleanSyncResult syncResult,
                      final Function2<? super PowerState, ? super Integer, Unit> complete) {
        final Object power = changes.get(OcfKey.POWER);
        final Object level = changes.get(OcfKey.LEVEL);
        final PowerState state = power instanceof Boolean ? ((Boolean) power ? PowerState.ON : PowerState.OFF) : null;
        final Integer newLevel = level instanceof Number ? ((Number) level).intValue() : null;
        ThreadHelper.runOnBackgroundThread(() -> {
            boolean success = false;
            if (state != null || newLevel != null) {
                ApiResponse<Void> response = DeviceManagementImpl.INSTANCE.setModuleState(getModuleId(), state, newLevel);
                success = response.isSuccess();
            }
            if (success) {
                if (state != null) {
                    setOn(state.isOn());
                }
                if (newLevel != null) {
                    attributes.put("level", newLevel);
                }
            } else {
                Logger.error(TAG, "Cloud command failed for " + getModuleId());
            }
            if (syncResult != null) {
                syncResult.sendBooleanResult(success);
            }
            if (success && complete != null) {
                complete.invoke(on ? PowerState.ON : PowerState.OFF, getLevel());
            }
            return Unit.INSTANCE;
        });
    }

    private Integer getLevel() {
        Object level = attributes != null ? attributes.get("level") : null;
        if (level instanceof Number) {
            return ((Number) level).intValue();
        }
        return level instanceof String && ((String) level).matches("\\d+") ? Integer.valueOf((String) level) : null;
    }

    /**
     * Takes the power state and level the device reported (locally) and tells the device.
     */
    public void applyState(PowerState powerState, Integer level, ControlledDevice device) {
        if (powerState != null) {
            this.on = powerState.isOn();
            this.faulted = powerState == PowerState.FAULTED;
        }
        if (level != null) {
            attributes.put("level", level);
        }
        this.lastUpdated = new Date();
        if (device != null) {
            device.notifyListeners();
        }
    }

    /**
     * Reads the module's state from the cloud, trying up to the given number of times. On success
     * the state is kept and the callback gets this endpoint. Returns the attributes with "power".
     */
    public Map<String, Object> refreshState(Integer attempts, Function1<? super LightEndpoint, Unit> callback) {
        int tries = attempts != null && attempts > 0 ? attempts : 1;
        for (int i = 0; i < tries; i++) {
            ApiResponse<Module> response = ServiceCatalogImpl.instance.getModule(getModuleId());
            Module data = response.getData();
            if (response.isSuccess() && data != null) {
                applyModule(data);
                this.lastUpdated = new Date();
                if (callback != null) {
                    callback.invoke(this);
                }
                Map<String, Object> values = new HashMap<>(attributes);
                values.put("power", on);
                return values;
            }
        }
        Logger.error(TAG, "Failed to refresh the state of " + getModuleId());
        return new HashMap<>();
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * The icons are part of the config.
     */
    public Map<String, String> getIcons() {
        return config;
    }

    public void setIcons(Map<String, String> icons) {
        this.config = icons;
    }

    /**
     * Member module id to MAC address of a group.
     */
    public Map<String, String> getMacMap() {
        if (macMap == null) {
            macMap = new HashMap<>();
        }
        return macMap;
    }

    public DeviceTag getDeviceTag() {
        return DeviceTag.getDeviceTag(config != null ? config.get("deviceTag") : null);
    }

    /**
     * Takes over the state (not the module) of another endpoint.
     */
    public void copyStateFrom(LightEndpoint other) {
        if (other == null) {
            return;
        }
        this.on = other.on;
        this.faulted = other.faulted;
        this.online = other.online;
        this.config = other.config != null ? new HashMap<>(other.config) : null;
        this.attributes = other.attributes != null ? new HashMap<>(other.attributes) : null;
        this.lastUpdated = other.lastUpdated;
    }

    public LightEndpoint copy() {
        LightEndpoint copy = new LightEndpoint(module);
        copy.copyStateFrom(this);
        copy.getMacMap().putAll(getMacMap());
        return copy;
    }
}
