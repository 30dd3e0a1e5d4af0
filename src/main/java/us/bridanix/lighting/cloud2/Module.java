/*
 * Holds one lighting module as the cloud API represents it, with Gson mapping each field to its
 * JSON key. Instances come from Gson deserialization or from the two Companion factories, which
 * fill unknown values with empty strings or fixed defaults and go through the mask constructor so
 * that isFaulted starts false. The full constructor rejects nulls in most reference arguments, but
 * Gson fills fields by reflection without running it here, so equals, hashCode and toString treat
 * every field as possibly null. Of the public methods, only setName and setFaulted change a module
 * after construction.
 */
package us.bridanix.lighting.cloud2;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.util.CommissioningUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class Module {

    /**
     * Single shared instance through which the static fromCommissionRequest reaches the factories;
     * it is built with the marker constructor because Companion's no-argument constructor is
     * private.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Delegates to Companion, so Kotlin callers can write Module.fromCommissionRequest (Kotlin
     * resolves Module.Companion to the nested class, not to this field).
     */
    public static Module fromCommissionRequest(CommissionRequest commissionRequest, String id) {
        return Companion.fromCommissionRequest(commissionRequest, id);
    }

    /**
     * fromCommissionRequest stores the request's production date here, while createGroupModule
     * uses the current time.
     */
    @SerializedName("activationDate")
    private Date activationDate;

    /**
     * Both factories take this from CommissioningUtils.orRandomUuid(null); the constructor's null
     * check and toString label it artikId.
     */
    @SerializedName("internalId")
    private String internalId;

    /**
     * Typed device kind from this package's enum, while deviceType below is a free-form type name
     * string that createGroupModule fills from a different DeviceType enum in the util package.
     */
    @SerializedName("device")
    private DeviceType device;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("firmwareVersion")
    private String firmwareVersion;

    @SerializedName("gatewayInstallation")
    private boolean gatewayInstallation;

    @SerializedName("hardwareVersion")
    private String hardwareVersion;

    @SerializedName("isFaulted")
    private boolean isFaulted;

    @SerializedName("macAddress")
    private String macAddress;

    @SerializedName("name")
    private String name;

    @SerializedName("productionDate")
    private Date productionDate;

    @SerializedName("entityId")
    private String entityId;

    /**
     * Read and written under the JSON key "id"; both factories set it equal to entityId.
     */
    @SerializedName("id")
    private String moduleId;

    /**
     * Both factories leave this as an empty string.
     */
    @SerializedName("ownerId")
    private String ownerId;

    @SerializedName("plantId")
    private String plantId;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("status")
    private ModuleStatus status;

    /**
     * Both factories set this to "lighting".
     */
    @SerializedName("deviceSystem")
    private String deviceSystem;

    /**
     * May be null; the constructor does not check it.
     */
    @SerializedName("ipAddress")
    private String ipAddress;

    /**
     * The constructor accepts null here, although createGroupModule requires a non-null list.
     */
    @SerializedName("tags")
    private List<Tag> tags;

    /**
     * Not null-checked by the constructor; createGroupModule leaves it null.
     */
    @SerializedName("metrics")
    private List<Metric> metrics;

    // Applies the Kotlin default values for the arguments flagged in mask
    public Module(String entityId, String moduleId, String ownerId, String plantId, String serialNumber, String deviceType, String macAddress, ModuleStatus status, DeviceType device, String deviceSystem, Date activationDate, String firmwareVersion, String hardwareVersion, Date productionDate, String ipAddress, boolean gatewayInstallation, String name, List tags, List metrics, String internalId, boolean isFaulted, int mask, DefaultConstructorMarker marker) {
        // Mask bit 0x80000 replaces internalId with an empty string and bit 0x100000 replaces
        // isFaulted with false; other bits and the marker are ignored. Example: mask 1048576 is
        // 0x100000, so internalId passes through unchanged and isFaulted becomes false.
        this(entityId, moduleId, ownerId, plantId, serialNumber, deviceType, macAddress, status, device, deviceSystem, activationDate, firmwareVersion, hardwareVersion, productionDate, ipAddress, gatewayInstallation, name, tags, metrics, (mask & 0x80000) != 0 ? "" : internalId, (mask & 0x100000) != 0 ? false : isFaulted);
    }

    public final Date getActivationDate() {
        return this.activationDate;
    }

    public final String getInternalId() {
        return this.internalId;
    }

    public final DeviceType getDevice() {
        return this.device;
    }

    public final String getDeviceType() {
        return this.deviceType;
    }

    public final String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public final String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public final String getIpAddress() {
        return this.ipAddress;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    public final String getModuleId() {
        return this.moduleId;
    }

    public final String getName() {
        return this.name;
    }

    public final ModuleStatus getStatus() {
        return this.status;
    }

    public final List<Tag> getTags() {
        return this.tags;
    }

    public final boolean isFaulted() {
        return this.isFaulted;
    }

    /**
     * The only setter without a null check, since the field is a primitive boolean.
     */
    public final void setFaulted(boolean isFaulted) {
        this.isFaulted = isFaulted;
    }

    /**
     * Rejects null, keeping the same rule the constructor applies to name.
     */
    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    /**
     * Stores every argument as given after throwing on null for fifteen reference arguments;
     * macAddress, ipAddress, tags and metrics may be null. A null internalId is reported under the
     * label artikId.
     */
    public Module(String entityId, String moduleId, String ownerId, String plantId, String serialNumber, String deviceType, String macAddress, ModuleStatus status, DeviceType device, String deviceSystem, Date activationDate, String firmwareVersion, String hardwareVersion, Date productionDate, String ipAddress, boolean gatewayInstallation, String name, List<Tag> tags, List<Metric> metrics, String internalId, boolean isFaulted) {
        Intrinsics.checkParameterIsNotNull(entityId, "entityId");
        Intrinsics.checkParameterIsNotNull(moduleId, "moduleId");
        Intrinsics.checkParameterIsNotNull(ownerId, "ownerId");
        Intrinsics.checkParameterIsNotNull(plantId, "plantId");
        Intrinsics.checkParameterIsNotNull(serialNumber, "serialNumber");
        Intrinsics.checkParameterIsNotNull(deviceType, "deviceType");
        Intrinsics.checkParameterIsNotNull(status, "status");
        Intrinsics.checkParameterIsNotNull(device, "device");
        Intrinsics.checkParameterIsNotNull(deviceSystem, "deviceSystem");
        Intrinsics.checkParameterIsNotNull(activationDate, "activationDate");
        Intrinsics.checkParameterIsNotNull(firmwareVersion, "firmwareVersion");
        Intrinsics.checkParameterIsNotNull(hardwareVersion, "hardwareVersion");
        Intrinsics.checkParameterIsNotNull(productionDate, "productionDate");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(internalId, "artikId");
        this.entityId = entityId;
        this.moduleId = moduleId;
        this.ownerId = ownerId;
        this.plantId = plantId;
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
        this.macAddress = macAddress;
        this.status = status;
        this.device = device;
        this.deviceSystem = deviceSystem;
        this.activationDate = activationDate;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.productionDate = productionDate;
        this.ipAddress = ipAddress;
        this.gatewayInstallation = gatewayInstallation;
        this.name = name;
        this.tags = tags;
        this.metrics = metrics;
        this.internalId = internalId;
        this.isFaulted = isFaulted;
    }

    /**
     * Factories that build new modules in the REGISTERED state with deviceSystem "lighting", an
     * empty ownerId and an internalId from CommissioningUtils.orRandomUuid(null).
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Public entry used by the outer class's static field; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Copies the request's plant, serial number, type, MAC, device, versions, IP, gateway
         * flag, name, tags and metrics, and uses id as both entityId and moduleId. The request's
         * production date is stored as both activationDate and productionDate. Mask 1048576 sets
         * only the isFaulted default bit, so isFaulted ends up false and internalId keeps the
         * orRandomUuid result.
         */
        public final Module fromCommissionRequest(CommissionRequest commissionRequest, String id) {
            Intrinsics.checkParameterIsNotNull(commissionRequest, "commissionRequest");
            Intrinsics.checkParameterIsNotNull(id, "id");
            return new Module(id, id, "", commissionRequest.getPlantId(), commissionRequest.getSerialNumber(), commissionRequest.getDeviceType(), commissionRequest.getMacAddress(), ModuleStatus.REGISTERED, commissionRequest.getDevice(), "lighting", commissionRequest.getProductionDate(), commissionRequest.getFirmwareVersion(), commissionRequest.getHardwareVersion(), commissionRequest.getProductionDate(), commissionRequest.getIpAddress(), commissionRequest.isGatewayInstallation(), commissionRequest.getName(), commissionRequest.getTags(), commissionRequest.getMetrics(), CommissioningUtils.orRandomUuid(null), false, 1048576, null);
        }

        public final Module createGroupModule(String moduleId, String groupName, List<Tag> tags) {
            Intrinsics.checkParameterIsNotNull(moduleId, "moduleId");
            Intrinsics.checkParameterIsNotNull(groupName, "groupName");
            Intrinsics.checkParameterIsNotNull(tags, "tags");
            // Comes from the util package's DeviceType, whose simple name is the same as this
            // package's enum, so it must be written fully qualified.
            String typeName = us.bridanix.lighting.util.DeviceType.WIFI_GROUP.getTypeName();
            ModuleStatus moduleStatus = ModuleStatus.REGISTERED;
            DeviceType deviceType = DeviceType.LIGHT;
            // Two separate Calendar.getInstance() calls supply activationDate and productionDate,
            // so the two dates can differ by the time elapsed between the calls.
            Calendar calendar = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(calendar, "Calendar.getInstance()");
            Date time = calendar.getTime();
            Intrinsics.checkExpressionValueIsNotNull(time, "Calendar.getInstance().time");
            Calendar calendar2 = Calendar.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(calendar2, "Calendar.getInstance()");
            Date time2 = calendar2.getTime();
            Intrinsics.checkExpressionValueIsNotNull(time2, "Calendar.getInstance().time");
            // Plant, owner, serial number, MAC and IP are empty strings, both versions are fixed
            // at "1.0.0", metrics is null, the device is LIGHT and the group name becomes the
            // module name.
            return new Module(moduleId, moduleId, "", "", "", typeName, "", moduleStatus, deviceType, "lighting", time, "1.0.0", "1.0.0", time2, "", false, groupName, tags, null, CommissioningUtils.orRandomUuid(null), false, 1048576, null);
        }
    }

    /**
     * Value equality over all 21 fields, compared with Intrinsics.areEqual so that two nulls count
     * as equal; the identity check returns true at once. The first fifteen fields are tested
     * together, then the remaining six, and any mismatch returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Module) {
                Module module = (Module) obj;
                if (Intrinsics.areEqual(this.entityId, module.entityId) && Intrinsics.areEqual(this.moduleId, module.moduleId) && Intrinsics.areEqual(this.ownerId, module.ownerId) && Intrinsics.areEqual(this.plantId, module.plantId) && Intrinsics.areEqual(this.serialNumber, module.serialNumber) && Intrinsics.areEqual(this.deviceType, module.deviceType) && Intrinsics.areEqual(this.macAddress, module.macAddress) && Intrinsics.areEqual(this.status, module.status) && Intrinsics.areEqual(this.device, module.device) && Intrinsics.areEqual(this.deviceSystem, module.deviceSystem) && Intrinsics.areEqual(this.activationDate, module.activationDate) && Intrinsics.areEqual(this.firmwareVersion, module.firmwareVersion) && Intrinsics.areEqual(this.hardwareVersion, module.hardwareVersion) && Intrinsics.areEqual(this.productionDate, module.productionDate) && Intrinsics.areEqual(this.ipAddress, module.ipAddress)) {
                    if (!(this.gatewayInstallation == module.gatewayInstallation) || !Intrinsics.areEqual(this.name, module.name) || !Intrinsics.areEqual(this.tags, module.tags) || !Intrinsics.areEqual(this.metrics, module.metrics) || !Intrinsics.areEqual(this.internalId, module.internalId) || !(this.isFaulted == module.isFaulted)) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the same 21 fields that equals compares, in the same order, as h = (h + fieldHash) *
     * 31, using 0 for a null field and 1 or 0 for a boolean, so equal modules get equal hashes;
     * int overflow simply wraps. The last step adds isFaulted without multiplying, so two modules
     * differing only in that flag hash exactly 1 apart.
     */
    @Override
    public int hashCode() {
        String entityId = this.entityId;
        int internalIdHash = 0;
        int hash1 = (entityId != null ? entityId.hashCode() : 0) * 31;
        String moduleId = this.moduleId;
        int hash2 = (hash1 + (moduleId != null ? moduleId.hashCode() : 0)) * 31;
        String ownerId = this.ownerId;
        int hash3 = (hash2 + (ownerId != null ? ownerId.hashCode() : 0)) * 31;
        String plantId = this.plantId;
        int hash4 = (hash3 + (plantId != null ? plantId.hashCode() : 0)) * 31;
        String serialNumber = this.serialNumber;
        int hash5 = (hash4 + (serialNumber != null ? serialNumber.hashCode() : 0)) * 31;
        String deviceType = this.deviceType;
        int hash6 = (hash5 + (deviceType != null ? deviceType.hashCode() : 0)) * 31;
        String macAddress = this.macAddress;
        int hash7 = (hash6 + (macAddress != null ? macAddress.hashCode() : 0)) * 31;
        ModuleStatus moduleStatus = this.status;
        int hash8 = (hash7 + (moduleStatus != null ? moduleStatus.hashCode() : 0)) * 31;
        DeviceType device = this.device;
        int hash9 = (hash8 + (device != null ? device.hashCode() : 0)) * 31;
        String deviceSystem = this.deviceSystem;
        int hash10 = (hash9 + (deviceSystem != null ? deviceSystem.hashCode() : 0)) * 31;
        Date activationDate = this.activationDate;
        int hash11 = (hash10 + (activationDate != null ? activationDate.hashCode() : 0)) * 31;
        String firmwareVersion = this.firmwareVersion;
        int hash12 = (hash11 + (firmwareVersion != null ? firmwareVersion.hashCode() : 0)) * 31;
        String hardwareVersion = this.hardwareVersion;
        int hash13 = (hash12 + (hardwareVersion != null ? hardwareVersion.hashCode() : 0)) * 31;
        Date productionDate = this.productionDate;
        int hash14 = (hash13 + (productionDate != null ? productionDate.hashCode() : 0)) * 31;
        String ipAddress = this.ipAddress;
        int hash15 = (hash14 + (ipAddress != null ? ipAddress.hashCode() : 0)) * 31;
        // This value is multiplied by 31 five more times before the result is returned, so
        // flipping gatewayInstallation shifts the hash by 31^5 = 28629151, modulo 2^32.
        int gatewayInstallationHash = this.gatewayInstallation ? 1 : 0;
        int hash16 = (hash15 + gatewayInstallationHash) * 31;
        String name = this.name;
        int hash17 = (hash16 + (name != null ? name.hashCode() : 0)) * 31;
        List<Tag> tags = this.tags;
        int hash18 = (hash17 + (tags != null ? tags.hashCode() : 0)) * 31;
        List<Metric> metrics = this.metrics;
        int hash19 = (hash18 + (metrics != null ? metrics.hashCode() : 0)) * 31;
        String internalId = this.internalId;
        if (internalId != null) {
            internalIdHash = internalId.hashCode();
        }
        int hash20 = (hash19 + internalIdHash) * 31;
        boolean isFaulted = this.isFaulted;
        return hash20 + (isFaulted ? 1 : 0);
    }

    /**
     * Lists every field in constructor order; macAddress appears under the label macAddressString
     * and internalId under artikId, so log searches must use those labels.
     */
    @Override
    public String toString() {
        String entityId = this.entityId;
        String moduleId = this.moduleId;
        String ownerId = this.ownerId;
        String plantId = this.plantId;
        String serialNumber = this.serialNumber;
        String deviceType = this.deviceType;
        String macAddress = this.macAddress;
        ModuleStatus moduleStatus = this.status;
        DeviceType device = this.device;
        String deviceSystem = this.deviceSystem;
        Date activationDate = this.activationDate;
        String firmwareVersion = this.firmwareVersion;
        String hardwareVersion = this.hardwareVersion;
        Date productionDate = this.productionDate;
        String ipAddress = this.ipAddress;
        boolean gatewayInstallation = this.gatewayInstallation;
        String name = this.name;
        List<Tag> tags = this.tags;
        List<Metric> metrics = this.metrics;
        String internalId = this.internalId;
        boolean isFaulted = this.isFaulted;
        return "Module(entityId=" + entityId + ", moduleId=" + moduleId + ", ownerId=" + ownerId + ", plantId=" + plantId + ", serialNumber=" + serialNumber + ", deviceType=" + deviceType + ", macAddressString=" + macAddress + ", status=" + moduleStatus + ", device=" + device + ", deviceSystem=" + deviceSystem + ", activationDate=" + activationDate + ", firmwareVersion=" + firmwareVersion + ", hardwareVersion=" + hardwareVersion + ", productionDate=" + productionDate + ", ipAddress=" + ipAddress + ", gatewayInstallation=" + gatewayInstallation + ", name=" + name + ", tags=" + tags + ", metrics=" + metrics + ", artikId=" + internalId + ", isFaulted=" + isFaulted + ")";
    }
}
