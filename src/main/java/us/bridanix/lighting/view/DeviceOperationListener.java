package us.bridanix.lighting.view;

import java.util.Map;

import org.iotivity.base.ErrorCode;

import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.util.BooleanSyncResult;

/**
 * Receives an operation's start, its completion, and its results: OcfKey attribute values, a
 * BooleanSyncResult and an IoTivity ErrorCode.
 */
public interface DeviceOperationListener {
    void onStart();
    void onResult(Map<OcfKey, ? extends Object> attrs, BooleanSyncResult result, ErrorCode err);
    void onComplete();
}
