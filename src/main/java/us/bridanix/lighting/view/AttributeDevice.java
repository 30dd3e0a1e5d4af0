/*
 * Contract for devices whose state is read and written through OcfKey attributes. getAttribute
 * returns a value typed by the caller. The three setters each take an optional BooleanSyncResult
 * and a completion function that receives a PowerState and an Integer. DefaultImpls lets callers
 * leave both of those out, passing null in their place.
 */
package us.bridanix.lighting.view;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import us.bridanix.lighting.cloud2.PowerState;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.presenter.MacAddress;

public interface AttributeDevice extends DeviceInfo {

    public String getTitle();

    public String getVersion();

    public boolean isAvailable();

    public MacAddress getDevice();

    public boolean isPowerOn();

    public boolean isLoadFaulted();

    public void setOcfValue(OcfKey key, Integer value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete);

    public void setFlag(OcfKey key, Boolean value, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete);

    /**
     * K is chosen by the caller and erased at runtime, so a wrong expected type fails with
     * ClassCastException at the call site, not inside the implementation.
     */
    public <K> K getAttribute(OcfKey key);

    public void setAttributesWithCallback(Map<OcfKey, ? extends Object> attributes, BooleanSyncResult syncResult, Function2<? super PowerState, ? super Integer, Unit> complete);

    final static class DefaultImpls {
        /**
         * Bit 4 of mask sets syncResult to null and bit 8 sets complete to null; key and value
         * have no default. For example, mask 12 clears both before forwarding to setFlag. A
         * non-null handler throws.
         */
        public static void setFlag$default(AttributeDevice device, OcfKey key, Boolean value, BooleanSyncResult syncResult, Function2 complete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setFlag");
            } else {
                if ((mask & 4) != 0) {
                    syncResult = (BooleanSyncResult)null;
                }

                if ((mask & 8) != 0) {
                    complete = (Function2)null;
                }

                device.setFlag(key, value, syncResult, complete);
            }
        }

        /**
         * Uses the same bits as setFlag$default: mask 4 drops only syncResult, and mask 12 drops
         * syncResult and complete.
         */
        public static void setOcfValue$default(AttributeDevice device, OcfKey key, Integer value, BooleanSyncResult syncResult, Function2 complete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setOcfValue");
            } else {
                if ((mask & 4) != 0) {
                    syncResult = (BooleanSyncResult)null;
                }

                if ((mask & 8) != 0) {
                    complete = (Function2)null;
                }

                device.setOcfValue(key, value, syncResult, complete);
            }
        }

        /**
         * With one fewer leading parameter, the bits shift down: bit 2 clears syncResult and bit 4
         * clears complete, so mask 6 forwards with both null.
         */
        public static void setAttributesWithCallback$default(AttributeDevice device, Map attributes, BooleanSyncResult syncResult, Function2 complete, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setAttributesWithCallback");
            } else {
                if ((mask & 2) != 0) {
                    syncResult = (BooleanSyncResult)null;
                }

                if ((mask & 4) != 0) {
                    complete = (Function2)null;
                }

                device.setAttributesWithCallback(attributes, syncResult, complete);
            }
        }
    }
}
