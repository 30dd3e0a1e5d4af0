/*
 * Receives user actions on dashboard items, such as selecting, holding, editing and deleting
 * devices, groups or scenes, plus search, FAB, pause and data-load events.
 */
package us.bridanix.lighting.view;

import us.bridanix.lighting.device.Device;

public interface ItemSelectionListener {
    void onDeleteGroup(Device device);
    void onDeleteDevice(Device device);
    void onDeviceEdit(Device device);
    void onDeviceHeld(Device device);
    void onDeleteScene(Device device);
    void onDeviceSelected(Device device);
    void onDeviceDetails(Device device);
    boolean isFeatureEnabled();
    void loadData();
    void onPause();
    void notImplemented();
    void onFabClicked();
    void onSearchChanged(boolean hasText);
    void refresh();
}
