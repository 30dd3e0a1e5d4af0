/*
 * Drives the scene actions screen. updateView pulls the binding state, the device list and the
 * review mode from replaceable supplier functions, then pushes a title, an on/off device summary,
 * and divider and hint settings into the fragment. Each supplier and action starts as a shared
 * default instance, and the setters swap in real ones before refresh or updateView is called.
 * Suppliers are invoked again on every read instead of being cached, so one update can see
 * different values if a supplier's result changes between calls. The finish action runs last.
 */
package us.bridanix.lighting.scenewizard;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.ui.scenes.SceneActionsFragment;

public final class SceneBindingPresenter {

    private final SceneActionsFragment view;

    /**
     * Each supplier below starts as a default that returns null, and every reader treats null as
     * absent data.
     */
    private Function0<? extends List<SceneDeviceViewModel>> deviceSupplier = NullDeviceListProvider.INSTANCE;
    /**
     * This field has no default; only setListListener assigns it.
     */
    private Function1<? super List<SceneDeviceViewModel>, Unit> listListener;
    private Function0<? extends ReviewMode> modeSupplier = NullProvider.INSTANCE;
    private Function0<? extends BindingState> stateSupplier = NullBindingStateProvider.INSTANCE;
    private Function0<Unit> enableAction = NoOpEnableAction.INSTANCE;
    private Function0<Unit> finishAction = NoOpAction2.INSTANCE;

    public SceneBindingPresenter(SceneActionsFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        view = fragment;
        // Default instances that are loaded here but kept by no field.
        AlwaysTrueProvider enableChecker = AlwaysTrueProvider.INSTANCE;
        NoOpDeviceListListener defaultListListener = NoOpDeviceListListener.INSTANCE;
    }

    private final String buildDeviceSummary() {

        // A device counts as ON when getState() is true; the rest of the list is counted as OFF.
        int onCount = 0;
        List<SceneDeviceViewModel> devices = currentDevices();
        if (devices != null) {
            for ( SceneDeviceViewModel device :devices) {
                if (device.getState()) onCount++;
            }
        }
        // The supplier is called a second time here, so offCount assumes it returns the same list
        // as the first call.
        List<SceneDeviceViewModel> allDevices = currentDevices();
        int offCount = (allDevices != null ? allDevices.size() : 0) - onCount;

        List<String> strings = new ArrayList<>();
        // Zero counts become null so that they drop out below; for example, 2 on and 1 off gives
        // "2 devices ON" and "1 device OFF".
        strings.add( (onCount == 0) ? null : (onCount != 1) ? (String.valueOf(onCount)+" devices ON") : (String.valueOf(onCount)+" device ON"));
        strings.add( (offCount == 0) ? null : (offCount!=1) ? (String.valueOf(offCount)+" devices OFF") : (String.valueOf(offCount)+" device OFF"));
        List<String> noNulls=new ArrayList<>();
        for (String string : strings) {
            if (string !=null) {
                noNulls.add(string);
            }
        }
     // A limit of -1 means no truncation, so the "..." marker is never used. Joined, the example
     // above yields "2 devices ON, 1 device OFF", and an empty list yields "".
     return CollectionsKt.joinToString(noNulls, ", ", "", "", -1, "...", null);

    }

    private final List<SceneDeviceViewModel> currentDevices() {
        return (List)deviceSupplier.invoke();
    }

    private final ReviewMode currentMode() {
        return (ReviewMode)modeSupplier.invoke();
    }

    private final BindingState currentState() {
        return (BindingState)stateSupplier.invoke();
    }


    /**
     * This is an unchecked cast of the stored wildcard-typed supplier; it returns the same
     * function object.
     */
    public final Function0<BindingState> getStateSupplier() {
        return (Function0<BindingState>)stateSupplier;
    }

    public final Function0<Unit> getEnableAction() {
        return enableAction;
    }

    public final void refresh() {
       updateView();
    }

    public final void setStateSupplier(Function0<? extends BindingState> bindingStateSupplier) {
        // Each setter rejects null with an exception, so the setters never store null.
        Intrinsics.checkParameterIsNotNull(bindingStateSupplier, "<set-?>");
        stateSupplier = bindingStateSupplier;
    }

    public final void setDeviceSupplier(Function0<? extends List<SceneDeviceViewModel>> deviceSupplier) {
        Intrinsics.checkParameterIsNotNull(deviceSupplier, "<set-?>");
        this.deviceSupplier = deviceSupplier;
    }

    public final void setListListener(Function1<? super List<SceneDeviceViewModel>, Unit> listListener) {
        Intrinsics.checkParameterIsNotNull(listListener, "<set-?>");
        this.listListener = listListener;
    }

    public final void setEnableAction(Function0<Unit> enableAction) {
        Intrinsics.checkParameterIsNotNull(enableAction, "<set-?>");
        this.enableAction = enableAction;
    }

    public final void setModeSupplier(Function0<? extends ReviewMode> modeSupplier) {
        Intrinsics.checkParameterIsNotNull(modeSupplier, "<set-?>");
        this.modeSupplier = modeSupplier;
    }
    public final void setFinishAction(Function0<Unit> finishAction) {
        Intrinsics.checkParameterIsNotNull(finishAction, "<set-?>");
        this.finishAction = finishAction;
    }
    public final void updateView() {

        // Any state other than END, including null, keeps the "Start" label and leaves the hint
        // visibility as it was.
        BindingState currentState = currentState();
        String stateLabel = "Start";
        if (currentState == BindingState.END) {
            this.view.setHintHidden(true);
            stateLabel = "End";
        }
        this.view.setTitleText(stateLabel);
        this.view.setTopText(buildDeviceSummary());

        // With a null mode the switch is skipped, but the finish action below still runs.
        ReviewMode mode = currentMode();

        if (mode != null) {
            switch (mode) {
                case EDIT:
                    this.view.setTopDividerEnabled(true);
                    this.view.setHintPadding(true);
                    this.view.setHintText("DEVICE ACTIONS");
                    break;
                case REVIEW:
                    // The state supplier is invoked a second time here; a null state leaves the
                    // divider setting unchanged.
                    BindingState state = currentState();
                    if (state != null) {
                        switch (state) {
                            case START:
                                this.view.setTopDividerEnabled(false);
                                break;
                            case END:
                                this.view.setTopDividerEnabled(true);
                                break;
                            default:
                                break;
                        }
                    }
                    this.view.setHintPadding(true);
                    this.view.setHintText("DEVICE ACTIONS");
                    break;
                // Shadow review uses title-case hint text, drops the hint padding and hides the
                // hint whatever the state is.
                case SHADOW_REVIEW:
                    this.view.setTopDividerEnabled(true);
                    this.view.setHintPadding(false);
                    this.view.setHintHidden(true);
                    this.view.setHintText("Device Actions");
                    break;
                default:
                    break;
            }
        }

        // This runs after all view changes, so the action sees the fragment in its updated state.
        finishAction.invoke();
    }
}
