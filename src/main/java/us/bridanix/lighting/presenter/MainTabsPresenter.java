/*
 * Handles dashboard item actions from an ItemActionHandler view against the DeviceManager model
 * that the view supplies. Deleting a device, group or scene follows one pattern: confirm through
 * an alert, show the spinner, call toggleAsync with a callback that posts to a BooleanSyncResult,
 * wait up to 5000 ms for it, remove the item from the model only on a true result, then hide the
 * spinner. On error the callback updates the device in the model, shows a toast and records a
 * timed failure with the network status on a background thread. Because the wait blocks,
 * onDeleteDevice moves it to a background thread, while group and scene deletion wait on the
 * calling thread.
 */
package us.bridanix.lighting.presenter;

import java.util.Map;

import kotlin.NotImplementedError;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import us.bridanix.ambient.R;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.view.ItemActionHandler;
import us.bridanix.lighting.view.ItemSelectionListener;

/**
 * Part of MVP pattern to encapsulate business logic for refreshing {@link DeviceManager} in
 * the main application UI.
 *
 */
public class MainTabsPresenter implements ItemSelectionListener {
    private static final String TAG = MainTabsPresenter.class.getSimpleName();

    /**
     * Both fields are fixed in the constructor; the model is read from the view once, so the
     * presenter keeps whatever state object the view returned then.
     */
    private final ItemActionHandler view;
    private final DeviceManager model;

    /**
     * Asks the user to confirm, then deletes the device and waits up to five seconds for the
     * result.
     *
     * @param device  {@link Device} type to delete
     */
    private void deleteDevice(Device device) {
        Logger.debug(TAG, "Delete action on " + device.getName());
        SyncAlert confirm = SyncAlert.Companion.createDeleteConfirm();
        // Nothing happens, and no spinner is shown, unless handleAlert returns true.
        if (this.view.handleAlert(confirm)){
            // Ends either with finish("Success") in onSuccess or with a "Failure" mark in onError.
            StopWatch timer = new StopWatch("Delete Device", Metric.NetworkTimer);
            // The callback writes the outcome here and this thread reads it below, which is how
            // the asynchronous toggle becomes a blocking call.
            final BooleanSyncResult result = new BooleanSyncResult();
            this.view.showSpinner(true);

            device.toggleAsync(new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    // Always sends true, whatever value onSuccess receives; onDeleteScene forwards
                    // that value instead.
                    result.sendBooleanResult(true);
                    timer.finish("Success");
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                    // The model is updated before the false result is sent, so the waiting thread
                    // resumes only after that update.
                    MainTabsPresenter.this.model.updateDevice(device, true);
                    MainTabsPresenter.this.view.showToast(R.string.amb_error_deleting_device);
                    result.sendBooleanResult(false);
                    // The network description and the failure mark run on a background thread, so
                    // the callback can return without waiting for them.
                    ThreadHelper.runOnBackgroundThread(() -> {
                        Map metadata = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                        timer.mark("Failure", Metric.NetworkFailure, metadata);
                        return Unit.INSTANCE;
                    });
                }
            }, true);
            // A false result or no result within 5000 ms keeps the device in the model; the
            // spinner is hidden in every case after the confirm.
            if (result.awaitSuccessWithTimeout(5000)) {
                this.model.deleteDevice(device);
            }
            this.view.showSpinner(false);
        }
    }

    @Override
    public void loadData() {
        // With internet, only hasNoDevices is called and its result is not used. Without it, the
        // reset runs in the background while the view shows loading at once.
        if (NetworkHelper.isInternetAvailable()) {
            this.model.hasNoDevices();
        } else {
            ThreadHelper.runOnBackgroundThread(() -> {
                MainTabsPresenter.this.model.resetState();
               return Unit.INSTANCE;
            });
            // The spinner is shown without waiting for resetState to finish.
            this.view.showSpinner(true);
        }
    }

    @Override
    public void onPause() {
        // Pausing stops updates in the view.
        this.view.stopUpdates();
    }

    /** Checks for internet connection.
     *
     * @return  True if there is an internet connection.
     */
    @Override
    public boolean isFeatureEnabled() {
        // The answer is read again on every call.
        return NetworkHelper.isInternetAvailable();
    }


    /**
     * Same flow as deleteDevice, but it is not moved to a background thread, so the calling thread
     * blocks for up to 5000 ms while it waits.
     */
    @Override
    public void onDeleteGroup(@NotNull Device device) {
        // Built from the group string resources rather than the createDeleteConfirm alert used for
        // single devices.
        SyncAlert confirm = new SyncAlert(
        R.string.amb_confirm,
		R.string.amb_group_delete_confirm,
                R.string.amb_icon_check,
		R.string.amb_icon_cancel,
                0,
		0,
                R.string.amb_icon_help
        );
        if (this.view.handleAlert(confirm)) {
            StopWatch timer = new StopWatch("Delete Group", Metric.NetworkTimer);
            BooleanSyncResult result = new BooleanSyncResult();
            this.view.showSpinner(true);
            device.toggleAsync(new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    result.sendBooleanResult(true);
                    timer.finish("Success");
                }

                @Override
                public void onError(Throwable throwable) {
                    DeviceManager model = MainTabsPresenter.this.model;
                    model.updateDevice(device, true);
                    ItemActionHandler view = MainTabsPresenter.this.view;
                    view.showToast(R.string.amb_error_deleting_group);
                    result.sendBooleanResult(false);
                    ThreadHelper.runOnBackgroundThread(() -> {
                        Map it = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                        timer.mark("Failure", Metric.NetworkFailure, it);
                        return Unit.INSTANCE;
                    });
                }
            }, true);
            // As with devices, a timeout or a false result leaves the group in the model.
            if (result.awaitSuccessWithTimeout(5000)) {
                DeviceManager model2 = MainTabsPresenter.this.model;
                model2.deleteDevice(device);
            }
            ItemActionHandler view2 = MainTabsPresenter.this.view;
            view2.showSpinner(false);
        }
    }

    /**
     * Search text changes are ignored.
     */
    @Override
    public void onSearchChanged(boolean hasText) {
    }

    /**
     * Refreshes the device list from the cloud, then from the local network. Blocks, so it is
     * called off the main thread.
     */
    @Override
    public void refresh() {
        this.model.updateWithLocal();
    }

    @Override
    public void onDeviceSelected(@NotNull Device device) {
        // Selecting a device opens the scene wizard, the same action as onDeviceDetails.
        this.view.openSceneWizard(device);
    }

    @Override
    public void onDeleteDevice(@NotNull Device device) {
        // deleteDevice blocks on its wait and on the confirm, so it runs off the calling thread.
        ThreadHelper.runOnBackgroundThread(() -> {
            MainTabsPresenter.this.deleteDevice(device);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void notImplemented() {
        // Always throws, so callers must not route a working action here.
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void onFabClicked() {
        // FabClickAction only checks the connection and discards the answer.
        ThreadHelper.runOnBackgroundThread(FabClickAction.INSTANCE);
    }

    @Override
    public void onDeviceEdit(@NotNull Device device) {
        // Editing opens the single-device editor; a long press opens the group editor instead.
        this.view.openDeviceEdit(device);
    }

    @Override
    public void onDeviceHeld(@NotNull Device device) {
        // A long press (group edit) opens the group editor.
        this.view.openGroupEdit(device);
    }

    @Override
    public void onDeviceDetails(@NotNull Device device) {
        this.view.openSceneWizard(device);
    }

    @Override
    public void onDeleteScene(@NotNull Device device) {
        // Built from the scene string resources, in the same form as the group confirm.
        SyncAlert confirm = new SyncAlert(
                R.string.amb_confirm,
                R.string.amb_scene_delete_confirm,
             R.string.amb_icon_check,
                R.string.amb_icon_cancel,
                0,
		0,
                R.string.amb_icon_help
                );
        if (this.view.handleAlert(confirm)) {
            StopWatch timer = new StopWatch("Delete Scene", Metric.NetworkTimer);
            BooleanSyncResult result = new BooleanSyncResult();
            this.view.showSpinner(true);

            device.toggleAsync(new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    // Forwards the callback's value, so a success reported as false also keeps the
                    // scene in the model.
                    result.sendBooleanResult(object);
                    timer.finish("Success");
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                    MainTabsPresenter.this.model.updateDevice(device, true);
                    MainTabsPresenter.this.view.showToast(R.string.amb_error_deleting_scene);
                    result.sendBooleanResult(false);
                    ThreadHelper.runOnBackgroundThread(() -> {
                        Map metadata = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                        timer.mark("Failure", Metric.NetworkFailure, metadata);
                        return Unit.INSTANCE;
                    });
                }
            }, true);
            // The scene is removed from the model only on success within 5000 ms.
            if (result.awaitSuccessWithTimeout(5000)) {
                this.model.deleteDevice(device);
            }
            this.view.showSpinner(false);
        }
    }

    /**
     * Visibility and busy state come from the view and go to the view without passing through the
     * model.
     */
    public boolean isDashboardVisible() {
        return this.view.isVisible();
    }

    public void setDashboardBusy(boolean busy) {
        this.view.setDashboardBusy(busy);
    }

    /**
     * The view must already provide its state object here, because the model field is set from it
     * and never changes.
     */
    public MainTabsPresenter(@NotNull ItemActionHandler view) {
        super();
        this.view = view;
        this.model = this.view.getAppState();
    }
}
