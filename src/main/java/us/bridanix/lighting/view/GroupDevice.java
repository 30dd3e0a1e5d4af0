/*
 * Group contract: a toggleable, selectable device with a level. Its membership is described by a
 * GroupConfig, it is changed through updateGroup, and it reports whether it contains a dimmer.
 */
package us.bridanix.lighting.view;

import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.model.GroupConfig;

public interface GroupDevice extends Device, Selectable, Toggleable, Countable {

    GroupConfig getGroupConfig();

    void updateGroup(GroupConfig config, Callback<Boolean> callback);

    boolean containsDimmer();

    final static class Defaults {
        /**
         * Bit 2 of mask resets callback to null, so mask 2 updates the group without a completion
         * callback. A non-null handler throws.
         */
        public static void update$default(GroupDevice device, GroupConfig config, Callback callback, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: update");
            } else {
                if ((mask & 2) != 0) {
                    callback = (Callback)null;
                }

                device.updateGroup(config, callback);
            }
        }
    }
}
