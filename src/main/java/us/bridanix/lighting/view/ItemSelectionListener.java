package us.bridanix.lighting.view;

import us.bridanix.lighting.presenter.device.DeviceItem;

public interface ItemSelectionListener {
    void onItemDeselected(DeviceItem item);
    void onItemDelete(DeviceItem item);
    void onItemEdit(DeviceItem item);
    void onItemLongPressed(DeviceItem item);
    void onItemShare(DeviceItem item);
    void onItemSelected(DeviceItem item);
    void onItemToggled(DeviceItem item);
    boolean isSelectionMode();
    void onSelectionStarted();
    void onSelectionEnded();
    void onSelectAll();
    void onClearSelection();
    void setSelectionMode(boolean enabled);
}
