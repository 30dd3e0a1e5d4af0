package us.bridanix.lighting.presenter;

import java.util.Map;

import kotlin.NotImplementedError;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import us.bridanix.ambient.R;
import us.bridanix.lighting.callback.Callback;
import us.bridanix.lighting.presenter.device.Device;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.util.SyncAlert;
import us.bridanix.lighting.view.DeviceActions;
import us.bridanix.lighting.view.ItemActionHandler;
import us.bridanix.lighting.view.ItemSelectionListener;

/**
 * Part of MVP pattern to encapsulate business logic for refreshing {@link DeviceManager} in
 * the main application UI.
 *
 */
public class MainTabsPresenter implements ItemSelectionListener {
    private static final String TAG = MainTabsPresenter.class.getSimpleName();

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
        SyncAlert confirm = SyncAlert.Companion.createDefault();
        // Called on a background thread by onDeleteDevice, so the wait below does not block the
        // thread that reported the delete.
        if (this.view.confirm(confirm)){
            StopWatch timer = new StopWatch("Delete Device", Metric.NetworkTimer);
            // Shared with the callback, which sends true on success and false on error.
            final BooleanSyncResult result = new BooleanSyncResult();
            this.view.setBusy(true);

            DeviceActions.Defaults.deleteDevice(device, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    result.sendBooleanResult(true);
                    StopWatch.finish(timer, "Success", null, null, 6, null);
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                    DeviceManager.updateDevice(MainTabsPresenter.this.model, device, false, 2, null);
                    MainTabsPresenter.this.view.showMessage(R.string.amb_error_deleting_device);
                    result.sendBooleanResult(false);
                    // Failure metrics are gathered on another background thread after the result
                    // is sent, so the waiting caller is released first.
                    ThreadHelper.runOnBackgroundThread(() -> {
                        Map metadata = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                        timer.mark("Failure", Metric.NetworkFailure, metadata);
                        return Unit.INSTANCE;
                    });
                }
            }, false, 2, null);
            // The model drops the device only if success arrives within 5000 ms; on error or
            // timeout it keeps it.
            if (result.awaitSuccessWithTimeout(5000)) {
                this.model.deleteDevice(device);
            }
            // Busy is cleared on every path after the wait, timeout included.
            this.view.setBusy(false);
        }
    }

    @Override
    public void loadData() {
        // With internet, only isRatedOrEmpty is called and its result is not used. Without it, the
        // reset runs in the background while the view shows loading at once.
        if (NetworkHelper.isInternetAvailable()) {
            this.model.isRatedOrEmpty();
        } else {
            ThreadHelper.runOnBackgroundThread(() -> {
                MainTabsPresenter.this.model.resetState();
               return Unit.INSTANCE;
            });
            this.view.showLoading();
        }
    }

    @Override
    public void onPause() {
        this.view.stopUpdates();
    }

    /** Checks for internet connection.
     *
     * @return  True if there is an internet connection.
     */
    @Override
    public boolean isFeatureEnabled() {
        return NetworkHelper.refreshInternetStatus();
    }


    @Override
    public void onDeleteGroup(@NotNull Device device) {
        SyncAlert confirm = new SyncAlert(
        R.string.amb_confirm,
		R.string.amb_group_delete_confirm,
                R.string.amb_icon_check,
		R.string.amb_icon_cancel,
                0,
		0,
                R.string.amb_icon_help,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		null,
		null,
		null,
		null,
		262064,
		null
        );
        // Same flow as deleteDevice, but not moved off the calling thread, so the wait of up to
        // 5000 ms blocks whichever thread calls this.
        if (this.view.confirm(confirm)) {
            StopWatch timer = new StopWatch("Delete Group", Metric.NetworkTimer);
            BooleanSyncResult result = new BooleanSyncResult();
            this.view.setBusy(true);
            DeviceActions.Defaults.deleteDevice(device, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    result.sendBooleanResult(true);
                    StopWatch.finish(timer, "Success", null, null, 6, null);
                }

                @Override
                public void onError(Throwable throwable) {
                    DeviceManager model = MainTabsPresenter.this.model;
                    DeviceManager.updateDevice(model, device, false, 2, null);
                    ItemActionHandler view = MainTabsPresenter.this.view;
                    view.showMessage(R.string.amb_error_deleting_group);
                    result.sendBooleanResult(false);
                    ThreadHelper.runOnBackgroundThread(() -> {
                        Map it = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                        timer.mark("Failure", Metric.NetworkFailure, it);
                        return Unit.INSTANCE;
                    });
                }
            }, false, 2, null);
            // The group is removed from the model only on success within 5000 ms.
            if (result.awaitSuccessWithTimeout(5000)) {
                DeviceManager model2 = MainTabsPresenter.this.model;
                model2.deleteDevice(device);
            }
            ItemActionHandler view2 = MainTabsPresenter.this.view;
            view2.setBusy(false);
        }
    }

    @Override
    public void onSearchChanged(boolean hasText) {
    }

    @Override
    public void onDeviceSelected(@NotNull Device device) {
        this.view.selectDevice(device);
    }

    @Override
    public void onDeleteDevice(@NotNull Device device) {
        // deleteDevice waits up to 5000 ms, so it runs off the calling thread.
        ThreadHelper.runOnBackgroundThread(() -> {
            MainTabsPresenter.this.deleteDevice(device);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void notImplemented() {
        // Always throws NotImplementedError.
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    @Override
    public void onFabClicked() {
        // The network check runs in the background; nothing is shown from here.
        ThreadHelper.runOnBackgroundThread(FabClickAction.INSTANCE);
    }

    @Override
    public void onDeviceEdit(@NotNull Device device) {
        this.view.editDevice(device);
    }

    @Override
    public void onDeviceHeld(@NotNull Device device) {
        // A long press shows the same details as onDeviceDetails.
        this.view.showDetails(device);
    }

    @Override
    public void onDeviceDetails(@NotNull Device device) {
        this.view.showDetails(device);
    }

    @Override
    public void onDeleteScene(@NotNull Device device) {
        SyncAlert confirm = new SyncAlert(
                R.string.amb_confirm,
                R.string.amb_scene_delete_confirm,
             R.string.amb_icon_check,
                R.string.amb_icon_cancel,
                0,
		0,
                R.string.amb_icon_help,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		null,
		null,
		null,
		null,
		262064,
		null
                );
        if (this.view.confirm(confirm)) {
            StopWatch timer = new StopWatch("Delete Scene", Metric.NetworkTimer);
            BooleanSyncResult result = new BooleanSyncResult();
            this.view.setBusy(true);

            DeviceActions.Defaults.deleteDevice(device, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    // Unlike the device and group paths, this forwards the callback's value, which
                    // may be false.
                    result.sendBooleanResult(object);
                    StopWatch.finish(timer, "Success", null, null, 6, null);
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                    DeviceManager.updateDevice(MainTabsPresenter.this.model, device, false, 2, null);
                    MainTabsPresenter.this.view.showMessage(R.string.amb_error_deleting_scene);
                    result.sendBooleanResult(false);
                    ThreadHelper.runOnBackgroundThread(() -> {
                        Map metadata = MapsKt.mapOf(TuplesKt.to("User's Network", NetworkHelper.describeStatus()));
                        timer.mark("Failure", Metric.NetworkFailure, metadata);
                        return Unit.INSTANCE;
                    });
                }
            }, false, 2, null);
            // The wait result is not used; this method never removes the scene from the model.
            result.awaitSuccessWithTimeout(5000);
            this.view.setBusy(false);
        }
    }

    public boolean isDashboardVisible() {
        return this.view.isVisible();
    }

    public void setDashboardBusy(boolean busy) {
        this.view.setDashboardBusy(busy);
    }

    public MainTabsPresenter(@NotNull ItemActionHandler view) {
        super();
        this.view = view;
        // The model is taken from the view once, at construction.
        this.model = this.view.getModel();
    }
}
