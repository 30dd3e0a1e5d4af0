/*
 * Drives a device-picking screen for a scene. populate fills the SelectSceneDevicesFragment with
 * one row per DeviceManager device type, pre-selecting types whose module id is in the devices
 * source and giving each row a state map and changeListener. When a row changes or toggleSelectAll
 * runs, the included rows are matched by MAC address to source entries, and if their module ids
 * are all distinct the list goes to the devices listener and updateView redraws titles and
 * padding. Sources and listeners are replaceable functions whose defaults yield a null list, true,
 * a null mode and a no-op listener.
 */
package us.bridanix.lighting.scenewizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.device.Device;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.ui.scenes.SelectSceneDevicesFragment;
import us.bridanix.lighting.util.DeviceManager;

public class DeviceSelectionPresenter {
    private final SelectSceneDevicesFragment fragment;
    private final String tag = "DEVICES";
    private Function0<? extends List<SceneDeviceViewModel>> devicesSource = DefaultDeviceListSupplier.INSTANCE;
    /**
     * Read only by isEnabled.
     */
    private Function0<Boolean> enabledSource = AlwaysTrueSupplier.INSTANCE;
    private Function0<? extends ReviewMode> modeSource = DefaultReviewModeSupplier.INSTANCE;
    private Function1<? super List<SceneDeviceViewModel>, Unit> devicesListener = NoOpDeviceListConsumer.INSTANCE;
    /**
     * No default value; stays null until setOnItemClicked.
     */
    private Function1<? super SceneDeviceViewModel, Unit> itemClickListener;
    /**
     * The Boolean argument is ignored, so every call rechecks the whole selection.
     */
    private final Function1<Boolean, Unit> changeListener = new Function1<Boolean, Unit>() {
        public final void onChanged(boolean changed) {
            // Only notify when every included device has a distinct module id.
            if (getIncludedDevices().stream().map(SceneDeviceViewModel::getModuleId).collect(Collectors.toSet()).size()
                    == getIncludedDevices().size()) {
                notifyDevices(getIncludedDevices());
                updateView();
            }
        }

        @Override
        public Unit invoke(Boolean bool) {
            onChanged(bool);
            return Unit.INSTANCE;
        }
    };

    public DeviceSelectionPresenter(SelectSceneDevicesFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
    }

    /**
     * Builds a map of device state values found in the view model.
     *
     * @param device device to look up by module id
     * @return device state values, or null if no matching view model exists
     */
    private Map<String, Object> buildStateMap(Device device) {
        // The first source entry with an equal module id is used; later duplicates are ignored.
        List<SceneDeviceViewModel> devices = getDevices();
        SceneDeviceViewModel model = devices == null ? null : devices
                .stream()
                .filter(d -> Objects.equals(d.getModuleId(), device.getModuleId()))
                .findFirst()
                .orElse(null);

        Map<String, Object> stateMap = null;
        if (null != model) {
            stateMap = new HashMap<>();
            stateMap.put("state", model.getState());
            // The level key is added only when the model has a level, so a map may hold just the
            // state.
            if (null != model.getLevel()) {
                stateMap.put("level", model.getLevel() != null ? model.getLevel() : 0);
            }
        }
        return stateMap;
    }

    /**
     * Compares counts only, e.g. 3 rows with 3 included gives true; entries dropped in
     * getIncludedDevices make it false.
     */
    private boolean allSelected() {
        return getIncludedDevices().size() == getFragment().getSceneDevices().size();
    }

    private ReviewMode getMode() {
        return this.modeSource.invoke();
    }

    /**
     * Starts from rows marked included and swaps each for the first source entry with the same MAC
     * address, keeping the row when none matches or the source is null. It then filters again on
     * the swapped entry, so a matching source entry that is not included drops the device. The
     * cast holds because the collector builds an ArrayList.
     */
    private ArrayList<SceneDeviceViewModel> getIncludedDevices() {
        return (ArrayList<SceneDeviceViewModel>) getFragment().getSceneDevices().stream()
                .filter(SceneDeviceViewModel::isIncluded)
                .map(device -> {
                    // The source is invoked once per included row.
                    List<SceneDeviceViewModel> devices = this.devicesSource.invoke();
                    if (null != devices) {
                        return devices
                                .stream()
                                .filter(d -> Objects.equals(d.getMacAddress(), device.getMacAddress()))
                                .findFirst()
                                .orElse(device);
                    } else {
                        return device;
                    }
                })
                .collect(Collectors.toCollection(ArrayList::new))
                .stream()
                .filter(SceneDeviceViewModel::isIncluded)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Rows come from the device manager's device types, not from the source list. A registry device is pre-selected
     * when its module id appears in the source list. With a null source, no row is selected and
     * every state map is null.
     */
    public void populate() {
        // Clearing first lets populate run again without stacking rows.
        this.getFragment().clearRows();
        List<SceneDeviceViewModel> devices = getDevices();
        List<Object> moduleIds = devices != null
                ? devices.stream()
                .map(SceneDeviceViewModel::getModuleId)
                .collect(Collectors.toList())
                : Collections.emptyList();
        for (BaseDevice baseDevice : DeviceManager.INSTANCE.getDeviceTypes()) {
            Map<String, Object> stateMap = buildStateMap(baseDevice);
            // Matched with equals against the source's module ids, so duplicates in the source do
            // not matter.
            boolean isSelected = moduleIds.contains(baseDevice.getModuleId());

            getFragment().addDeviceRow(baseDevice,
                    stateMap,
                    isSelected,
                    true,
                    true,
                    changeListener);
        }
    }

    protected final List<SceneDeviceViewModel> getDevices() {
        return this.devicesSource.invoke();
    }

    protected SelectSceneDevicesFragment getFragment() {
        return this.fragment;
    }

    public final String getTag() {
        return this.tag;
    }

    public boolean isEnabled() {
        return this.enabledSource.invoke();
    }

    /**
     * Deselects every row when all are included, else selects every row. changeListener ignores
     * the true flag and notifies only for distinct module ids; updateView runs after it either
     * way, twice when it already ran there.
     */
    public final void toggleSelectAll() {
        getFragment().setAllRowsSelected(!allSelected());
        this.changeListener.invoke(true);
        updateView();
    }

    /**
     * Notifies the listener with the provided list (or an empty list if null).
     *
     * @param list devices to notify
     */
    protected final void notifyDevices(List<SceneDeviceViewModel> list) {
        Function1<? super List<SceneDeviceViewModel>, Unit> function1 = this.devicesListener;
        if (list == null) {
            list = Collections.emptyList();
        }
        function1.invoke(list);
    }

    public final void setDevicesSource(Function0<? extends List<SceneDeviceViewModel>> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.devicesSource = function0;
    }

    public final void setDevicesListener(Function1<? super List<SceneDeviceViewModel>, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(function1, "<set-?>");
        this.devicesListener = function1;
    }

    public final void setModeSource(Function0<? extends ReviewMode> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.modeSource = function0;
    }

    /**
     * Stored only: row changes reach the devices listener, so item clicks have no effect of their
     * own.
     */
    public final void setOnItemClicked(Function1<? super SceneDeviceViewModel, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(function1, "<set-?>");
        this.itemClickListener = function1;
    }

    public final void setEnabledSource(Function0<Boolean> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.enabledSource = function0;
    }

    public void updateView() {
        // The label offers the opposite of the current state: with all rows included it reads
        // Deselect All.
        getFragment().setActionTitle(allSelected() ? "Deselect All" : "Select All");
        getFragment().onSelectionChanged();
        ReviewMode mode = getMode();
        // A null mode skips the title and padding, leaving whatever was set before.
        if (mode != null) {
            switch (mode) {
                // Edit and review share the uppercase title and slim padding; shadow review uses
                // title case and normal padding.
                case EDIT:
                case REVIEW:
                    getFragment().updateTitle("SELECT DEVICES");
                    getFragment().setPaddingSlim(true);
                    break;
                case SHADOW_REVIEW:
                    getFragment().updateTitle("Select Devices");
                    getFragment().setPaddingSlim(false);
                    break;
            }
        }
    }
}
