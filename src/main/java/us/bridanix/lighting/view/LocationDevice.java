package us.bridanix.lighting.view;

import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.scene.SceneModel;
import us.bridanix.lighting.model.UserLocation;

/**
 * Scene contract for a user location. It can be scheduled, executed when executable, and updated
 * with a SceneModel and an optional message through a Callback. It also reports its shadow toggle
 * state and whether all devices are ready.
 */
public interface LocationDevice extends Device, Selectable {

    boolean isScheduled();

    void updateScene(UserLocation location, SceneModel scene, Callback<SceneModel> callback, String msg);

    void execute();

    boolean isExecutable();

    boolean isShadowToggled();

    boolean allDevicesReady();

    final static class Defaults {
        /**
         * Bit 4 of mask resets callback to null and bit 8 resets msg to null; location and scene
         * have no default. Mask 12 clears both.
         */
        public static void update$default(LocationDevice device, UserLocation location, SceneModel scene, Callback callback, String msg, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: update");
            } else {
                if ((mask & 4) != 0) {
                    callback = (Callback)null;
                }

                if ((mask & 8) != 0) {
                    msg = (String)null;
                }

                device.updateScene(location, scene, callback, msg);
            }
        }
    }
}
