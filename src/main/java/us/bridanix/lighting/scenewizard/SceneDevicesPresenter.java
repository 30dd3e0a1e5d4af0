/*
 * Drives the devices step of the scene wizard: the presenter pulls the device list and review mode
 * from replaceable function fields and pushes texts and visibility flags to the fragment. Callers
 * replace the providers and listeners through the setters; until then the device and mode
 * suppliers return null and the listeners do nothing. updateFragment reads the providers on every
 * call, so it reflects them only once they are set. bindFragment gives the selection dialog a
 * supplier that reads devicesProvider and a listener that forwards picks to devicesListener and
 * then refreshes the fragment.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.model.SceneWizardPage;
import us.bridanix.lighting.ui.scenes.SceneDevicesFragment;

public final class SceneDevicesPresenter {
    private final SceneDevicesFragment fragment;

    /**
     * Called afresh on every query rather than cached; a null result counts as zero devices
     * everywhere.
     */
    private Function0<? extends List<SceneDeviceViewModel>> devicesProvider = NullDevicesSupplier.INSTANCE;

    private Function1<? super List<SceneDeviceViewModel>, Unit> devicesListener = DevicesIgnoreAction.INSTANCE;

    private Function1<? super SceneWizardPage, Unit> pageListener = PageIgnoreAction.INSTANCE;

    private Function0<? extends ReviewMode> modeProvider = NullModeSupplier.INSTANCE;

    /**
     * This class never reassigns it; canProceed needs it to return true as well as a non-empty
     * list.
     */
    private Function0<Boolean> selectionEnabledProvider = AlwaysTrueSupplier.INSTANCE;
    
    public SceneDevicesPresenter(SceneDevicesFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
    }

    private final List<SceneDeviceViewModel> currentDevices() {
        return devicesProvider.invoke();
    }

    /**
     * Returns the count as text, e.g. "3" for three devices, or the literal prompt for a null or
     * empty list. The provider is called twice and the count comes from the second call.
     */
    private final String deviceSummary() {
        List<SceneDeviceViewModel> list = currentDevices();
        int i = 0;
        String s;
        if ((list != null ? list.size() : 0) > 0) {
            List<SceneDeviceViewModel> list1 = currentDevices();
            s = String.valueOf(list1 != null ? list1.size() : i);
        } else {
            s = "Select Devices";
        }
        return s;
    }

    /**
     * Joins names with ", " and no limit (-1), e.g. "Lamp, Strip", so the "..." truncation never
     * applies. A null or empty list yields the localized tap-to-choose string from the application
     * instance.
     */
    private final String deviceNames() {
        List<SceneDeviceViewModel> list = devicesProvider.invoke();
        String s;
        if (list != null && CollectionsKt.any(list)) {
            List<SceneDeviceViewModel> list1 = devicesProvider.invoke();
            s = list1 != null ? CollectionsKt.joinToString(list1, ", ", "", "", -1, "...", DeviceNameMapper.INSTANCE) : null;
        } else {
            s = Application.Companion.getInstance().getString(R.string.amb_scene_tap_to_choose);
        }
        return s;
    }

    private final ReviewMode currentMode() {
        return modeProvider.invoke();
    }

    /**
     * Cast narrows the wildcard type. The inner callbacks in bindFragment call this getter so they
     * read the current field rather than a captured one.
     */
    public final Function0<List<SceneDeviceViewModel>> getDevicesProvider() {
        return (Function0<List<SceneDeviceViewModel>>) devicesProvider;
    }

    public final Function1<List<SceneDeviceViewModel>, Unit> getDevicesListener() {
        return (Function1<List<SceneDeviceViewModel>, Unit>) devicesListener;
    }

    /**
     * A null list counts as zero, so the default provider blocks proceeding.
     */
    public final boolean canProceed() {
        List<SceneDeviceViewModel> list = devicesProvider.invoke();
        return (list != null ? list.size() : 0) > 0 && selectionEnabledProvider.invoke();
    }

    // Hands the fragment a callback that wires its device selection to this presenter.
    public final void bindFragment() {
        // The dialog may pass a null selection presenter; both wirings are then skipped.
        final class BindFragmentAction extends Lambda<Unit> implements Function1<DeviceSelectionPresenter, Unit> {
            BindFragmentAction() {
                super(1);
            }

            public final void accept(DeviceSelectionPresenter a1) {
                if (a1 != null) {
                    final class DevicesSupplier extends Lambda<List<SceneDeviceViewModel>> implements Function0<List<SceneDeviceViewModel>> {
                        DevicesSupplier() {
                            super(0);
                        }

                        @Override
                        public final List<SceneDeviceViewModel> invoke() {
                            // Looked up on each call, so a provider set after binding is still
                            // used.
                            return getDevicesProvider().invoke();
                        }
                    }
                    a1.setDevicesSource(new DevicesSupplier());
                }
                if (a1 != null) {
                    final class DevicesAction extends Lambda<Unit> implements Function1<List<? extends SceneDeviceViewModel>, Unit> {
                        DevicesAction() {
                            super(1);
                        }

                        public final void accept(List<SceneDeviceViewModel> it) {
                            Intrinsics.checkParameterIsNotNull(it, "it");
                            // The listener runs before the refresh, so if it changes what
                            // devicesProvider returns, updateFragment already shows the new
                            // selection.
                            getDevicesListener().invoke(it);
                            updateFragment();
                        }

                        @Override
                        public Unit invoke(List<? extends SceneDeviceViewModel> o) {
                            accept((List) o);
                            return Unit.INSTANCE;
                        }
                    }
                    a1.setDevicesListener(new DevicesAction());
                }
            }

            @Override
            public Unit invoke(DeviceSelectionPresenter o) {
                accept(o);
                return Unit.INSTANCE;
            }
        }
        BindFragmentAction f1 = new BindFragmentAction();
        // The presenter keeps no reference to the selection presenter; wiring happens only when
        // the fragment invokes this callback.
        fragment.showDevicesDialog(f1);
    }

    public final void openDevicesPage() {
        // Only SHADOW_REVIEW requests the devices page; a null mode or any other mode does
        // nothing.
        ReviewMode mode = currentMode();
        if (mode != null) {
            switch (mode) {
                case SHADOW_REVIEW:
                    pageListener.invoke(SceneWizardPage.DEVICES);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nothing is cached, so the new provider takes effect on the next read.
     */
    public final void setDevicesProvider(Function0<? extends List<SceneDeviceViewModel>> devicesProvider) {
        Intrinsics.checkParameterIsNotNull(devicesProvider, "<set-?>");
        this.devicesProvider = devicesProvider;
    }

    public final void setDevicesListener(Function1<? super List<SceneDeviceViewModel>, Unit> devicesListener) {
        Intrinsics.checkParameterIsNotNull(devicesListener, "<set-?>");
        this.devicesListener = devicesListener;
    }

    public final void setPageListener(Function1<? super SceneWizardPage, Unit> pageListener) {
        Intrinsics.checkParameterIsNotNull(pageListener, "<set-?>");
        this.pageListener = pageListener;
    }

    /**
     * The mode is read again on each updateFragment or openDevicesPage call, so setting it before
     * those calls is what makes them act.
     */
    public final void setModeProvider(Function0<? extends ReviewMode> modeProvider) {
        Intrinsics.checkParameterIsNotNull(modeProvider, "<set-?>");
        this.modeProvider = modeProvider;
    }

    // Refreshes the fragment's texts and visibility flags for the current review mode.
    public final void updateFragment() {
        // The title and header are set in every mode, even null; only the flags below depend on
        // the mode.
        fragment.setTitleText(deviceNames());
        fragment.setHeaderText(deviceSummary());
        ReviewMode mode = currentMode();
        if (mode != null) {
            switch (mode) {
                // Review mode shows the names as title and detail and hides the option, subtitle,
                // icon and header.
                case REVIEW:
                    fragment.setOptionText("Select Devices");
                    fragment.setSubtitleText("Select Devices");
                    fragment.setOptionHidden(true);
                    fragment.setOptionPadding(false);
                    fragment.setSubtitleHidden(true);
                    fragment.setDetailVisible(true);
                    fragment.setTitleVisible(true);
                    fragment.setIconHidden(true);
                    fragment.setHeaderHidden(true);
                    fragment.setContainerBackground(true);
                    break;
                // Edit mode reverses each of those flags and shows the uppercase option label.
                case EDIT:
                    fragment.setOptionText("DEVICES");
                    fragment.setSubtitleText("Devices");
                    fragment.setOptionHidden(false);
                    fragment.setOptionPadding(true);
                    fragment.setSubtitleHidden(false);
                    fragment.setIconHidden(false);
                    fragment.setHeaderHidden(false);
                    fragment.setDetailVisible(false);
                    fragment.setTitleVisible(false);
                    fragment.setContainerBackground(false);
                    break;
                // Any other mode leaves the flags as they were last set.
                default:
                    break;
            }
        }
    }
}
