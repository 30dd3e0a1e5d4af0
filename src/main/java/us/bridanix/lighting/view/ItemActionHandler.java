package us.bridanix.lighting.view;

import us.bridanix.lighting.presenter.device.DeviceItem;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.dialog.SyncAlert;

public interface ItemActionHandler {

    public boolean handleAlert(SyncAlert syncAlert);

    public void onItemClick(DeviceItem item);

    public void onItemLongClick(DeviceItem item);

    public void onItemRemoved(DeviceItem item);

    DeviceManager getDeviceManager();

    boolean isDeleting();

    void setEnabled(boolean enabled);

    void onFinish();

    void setBusy(boolean b);

    void refreshItems();

    void onTabSelected(int position);
}
