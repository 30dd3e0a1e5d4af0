package us.bridanix.lighting.view;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.presenter.MacAddress;

public interface AttributeDevice extends DeviceInfo {

    public String getDeviceId();

    public String getDeviceType();

    public boolean isOnline();

    public MacAddress getController();

    public boolean isEnabled();

    public boolean isLoaded();

    public void setAttribute(OcfKey key, Integer value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete);

    public void setAttribute(OcfKey key, Boolean value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete);

    public <K> K getAttribute(OcfKey key);

    public void setAttributesByOcfKey(Map<OcfKey, ? extends Object> attributes, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete);

    final static class ControlHelper {
        public static void setAttribute$default(AttributeDevice device, OcfKey key, Boolean value, BooleanSyncResult syncResult, Function2 complete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setAttribute");
            } else {
                if ((mask & 4) != 0) {
                    syncResult = (BooleanSyncResult)null;
                }

                if ((mask & 8) != 0) {
                    complete = (Function2)null;
                }

                device.setAttribute(key, value, syncResult, complete);
            }
        }

        public static void setAttribute$default(AttributeDevice device, OcfKey key, Integer value, BooleanSyncResult syncResult, Function2 complete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setAttribute");
            } else {
                if ((mask & 4) != 0) {
                    syncResult = (BooleanSyncResult)null;
                }

                if ((mask & 8) != 0) {
                    complete = (Function2)null;
                }

                device.setAttribute(key, value, syncResult, complete);
            }
        }

        public static void setAttributesByOcfKey$default(AttributeDevice device, Map attributes, BooleanSyncResult syncResult, Function2 complete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setAttributesByOcfKey");
            } else {
                if ((mask & 2) != 0) {
                    syncResult = (BooleanSyncResult)null;
                }

                if ((mask & 4) != 0) {
                    complete = (Function2)null;
                }

                device.setAttributesByOcfKey(attributes, syncResult, complete);
            }
        }
    }
}
