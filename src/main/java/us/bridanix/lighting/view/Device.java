/*
 * Core contract for a dashboard item. It covers identity, status flags (online, busy, active,
 * flagged, valid, synced), name and icon properties, an async toggle reported through a Callback,
 * Refreshable listener registration and a view model. Defaults fills omitted arguments with fixed
 * values or the device's own current ones.
 */
package us.bridanix.lighting.view;

import java.util.Map;

import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.device.DeviceViewModel;

public interface Device {

    public String getModuleId();

    public String getName();

    public boolean isOnline();

    public boolean isBusy();

    public boolean isActive();

    public boolean isFlagged();

    public void setFlagged(boolean flagged);

    public boolean isValid();

    public boolean isSynced();

    public boolean hasConfig();

    public void close();

    public boolean setNameAndIconsAsync(String name,
            Map<String, String> properties, boolean removedIcons);

    public Map<String, String> getProperties();

    public MacAddress getController();

    public void toggleAsync(Callback<Boolean> callback, boolean synced);

    DeviceOperationListener getCallback();

    Integer getLevel();

    public DeviceViewModel getViewModel();

    void addListener(Refreshable listener);
    void removeListener(Refreshable listener);

    final static class Defaults {
        /**
         * Forwards to toggleAsync. When bit 2 of mask is set, synced defaults to true, so mask 2
         * with synced false still passes true.
         */
        public static void delete$default(Device device, Callback callback, boolean synced, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
            } else {
                if ((mask & 2) != 0) {
                    synced = true;
                }

                device.toggleAsync(callback, synced);
            }
        }

        /**
         * Omitted arguments are read back from the device. Bit 1 takes getName, bit 2 takes
         * getProperties and bit 4 sets removedIcons to false. Mask 7 therefore re-sends the
         * current name and properties with removedIcons false.
         */
        public static boolean setNameAndIcons$default(Device device, String name, Map properties, boolean removedIcons, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setNameAndIcons");
            } else {
                if ((mask & 1) != 0) {
                    name = device.getName();
                }

                if ((mask & 2) != 0) {
                    properties = device.getProperties();
                }

                if ((mask & 4) != 0) {
                    removedIcons = false;
                }

                return device.setNameAndIconsAsync(name, properties, removedIcons);
            }
        }
    }
}
