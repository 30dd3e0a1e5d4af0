/*
 * Host-side actions for dashboard items: answering alerts, opening device, group and scene
 * editors, showing a spinner, toasts or dialogs, and marking the dashboard busy.
 */
package us.bridanix.lighting.view;

import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.dialog.SyncAlert;

public interface ItemActionHandler {

    public boolean handleAlert(SyncAlert syncAlert);

    public void openDeviceEdit(Device device);

    public void openGroupEdit(Device device);

    public void openSceneWizard(Device device);

    DeviceManager getAppState();

    boolean isVisible();

    void showAlertDialog();

    void showSpinner(boolean show);

    void showToast(int messageResId);

    void stopUpdates();

    void setDashboardBusy(boolean busy);
}
