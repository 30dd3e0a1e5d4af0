/*
 * Maps a cloud device view model to a local device object by matching its device type id against
 * the cloud ids of the known DeviceType values. Switches, dimmers, scenes, groups and database
 * entries each get their own class, and any other id is logged and yields null. Creating a switch
 * or dimmer is reported to analytics, and a device whose view model is not active is discarded
 * after being built.
 */
package us.bridanix.lighting.util;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.device.DbDevice;
import us.bridanix.lighting.device.DeviceViewModel;
import us.bridanix.lighting.device.Dimmer;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.device.cloud.Group;
import us.bridanix.lighting.device.Scene;
import us.bridanix.lighting.device.SwitchController;

/**
 * <p>
 * Builds a specific Device Object
 */
public final class ResItemFactory {

    private static final String TAG = ResItemFactory.class.getSimpleName();


    /**
     * Creates a Device based on the Cloud Resource Device
     *
     * @param cloudDevice The Cloud Device
     * @return A local Device, or null if the type is unknown or the device is not active
     */
    public static final Device fromCloudResource(DeviceViewModel cloudDevice) {
        if (cloudDevice == null) {
            return null;
        }
        String deviceTypeId = cloudDevice.getDeviceTypeId();
        Device dvc;
        if (Intrinsics.areEqual(deviceTypeId, DeviceType.WIFI_SWITCH.getCloudId())) {
            Logger.debug(TAG, "creating a Switch from cloud resource");
            // The 254 mask sets bits 1 to 7, one for each null argument after cloudDevice, in the
            // same default-argument scheme decoded in WidgetFactory.createWidget$default; Scene
            // uses 510 for eight nulls and DbDevice uses 126 for six.
            dvc = new SwitchController(cloudDevice, null,null, null, null, null, null, null, 254, null);
        } else if (Intrinsics.areEqual(deviceTypeId, DeviceType.WIFI_DIMMER.getCloudId())) {
            Logger.debug(TAG, "creating a Dimmer from cloud resource");
            dvc = new Dimmer(cloudDevice, null, null, null, null, null, null, null, 254, null);
        } else if (Intrinsics.areEqual(deviceTypeId, DeviceType.WIFI_SCENE.getCloudId())) {
            Logger.debug(TAG, "Creating a Scene from cloud resource");
            dvc = new Scene(cloudDevice, null, null, null, null, null, null, null, null, 510, null);
        } else if (Intrinsics.areEqual(deviceTypeId, DeviceType.WIFI_GROUP.getCloudId())) {
            Logger.debug(TAG, "Creating a Group from cloud resource");
            dvc = new Group(cloudDevice);
        } else if (Intrinsics.areEqual(deviceTypeId, DeviceType.WIFI_CLOUD_DATABASE.getCloudId())) {
            Logger.debug(TAG, "Creating a Database from cloud resource");
            dvc = new DbDevice(cloudDevice, null, null, null, null, null, null, 126, null);
        } else {
            Logger.error(TAG, "ERROR! Invalid device type");
            return null;
        }
        // The report is sent before the active check, so an inactive switch or dimmer is still
        // counted even though null is returned.
        if ((dvc instanceof SwitchController) || (dvc instanceof Dimmer)) {
            AnalyticsReporter.reportWithProperties(Metric.DeviceCreated, MapsKt.mapOf(TuplesKt.to("Firmware", dvc.getDeviceId()), TuplesKt.to("Infineon Firmware Version", dvc.getModel())));
        }

        if (!dvc.getViewModel().isActive()) {
            return null;
        }
        return dvc;
    }

    private ResItemFactory() {
    }
}
