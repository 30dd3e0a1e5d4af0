/*
 * Presents the action step of a scene editor, keeping an EditSceneActionFragment in step with
 * state the presenter never stores itself. The current action, dimmer level, device list and
 * review mode are read on demand from replaceable Function0 sources, and user choices go out
 * through Function1 listeners; until set, sources return null and listeners do nothing. Most user
 * paths (row tap, selectByIndex, selectAction, the dimmer dialog, setLevel) call a listener and
 * then refresh, which re-reads the sources and pushes selection, label, option visibility, mode
 * layout and dimmer value to the fragment. A change therefore shows on screen only if the listener
 * updates what the matching source returns.
 */
package us.bridanix.lighting.scenewizard;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.device.Dimmer;
import us.bridanix.lighting.model.Action;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.ui.scenes.EditSceneActionFragment;
import us.bridanix.lighting.util.DeviceManager;

public final class ActionSelectionPresenter {
    /**
     * Full list of actions, resolved from {@link Action.Companion#getValues()}.
     */
    private final List<Action> actions;
    /**
     * {@link #actions} minus {@link Action#NONE}, shown as the rows bound in
     * {@link #bindViewHolder}.
     */
    private final List<Action> selectableActions;
    /**
     * All view updates go here; its selected position and dimmer level are also read back, so
     * refresh writes them only when they differ.
     */
    private final EditSceneActionFragment fragment;
    private Function0<? extends Action> actionSource;
    /**
     * A null level shows as 100 in refresh and is handed as-is to the dimmer dialog.
     */
    private Function0<Integer> levelSource;
    /**
     * Read only by isActionAllowed; a null list counts as holding no dimmer, which hides the
     * options.
     */
    private Function0<? extends List<SceneDeviceViewModel>> devicesSource;
    /**
     * A null mode makes refresh skip the layout switch and makes runEditCallback do nothing.
     */
    private Function0<? extends ReviewMode> modeSource;
    /**
     * Called by notifyAction just before refresh.
     */
    private Function1<? super Action, Unit> actionListener;
    /**
     * Reached only through notifyLevel, so it never sees null.
     */
    private Function1<? super Integer, Unit> levelListener;
    /**
     * Run only by runEditCallback while the mode is REVIEW.
     */
    private Function0<Unit> editCallback;

    public ActionSelectionPresenter(EditSceneActionFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.actionSource = NullActionSupplier.INSTANCE;
        this.levelSource = NullLevelSupplier.INSTANCE;
        this.devicesSource = NullDeviceListSupplier.INSTANCE;
        this.modeSource = NullReviewModeSupplier.INSTANCE;
        this.actionListener = NoOpActionConsumer.INSTANCE;
        this.levelListener = NoOpLevelConsumer.INSTANCE;
        // Loaded but never used.
        NoOpTask noOpTask = NoOpTask.INSTANCE;
        this.editCallback = NoOpCallback.INSTANCE;
        this.fragment = fragment;
        Action.Companion companion = Action.Companion;
        // Wraps the values array as a list; positions passed to selectByIndex index this list,
        // NONE included.
        this.actions = ArraysKt.asList(companion.getValues());
        // Copies every value except NONE in order, e.g. values [NONE, ON, OFF] would give [ON,
        // OFF]; positions in bindViewHolder index this list.
        Collection<Action> selectable = new ArrayList<>();
        for (Action action : companion.getValues()) {
            if (action != Action.NONE) {
                selectable.add(action);
            }
        }
        this.selectableActions = CollectionsKt.toList(selectable);
    }

    /**
     * True only when some listed device maps to a Dimmer device type and the current action is ON
     * or OFF. For each device the registry is scanned for the first type with an equal module id;
     * if that type is a Dimmer the whole search ends, otherwise the next device is tried, so later
     * types sharing that module id are not checked.
     */
    private boolean isActionAllowed() {
        List<SceneDeviceViewModel> devices = getDevices();
        boolean containsDimmer = false;
        if (devices != null) {
            Iterator<SceneDeviceViewModel> it = devices.iterator();
            search:
            while (it.hasNext()) {
                SceneDeviceViewModel device = it.next();
                for (BaseDevice baseDevice : DeviceManager.INSTANCE.getDeviceTypes()) {
                    if (Intrinsics.areEqual(baseDevice.getModuleId(), device.getModuleId())) {
                        if (baseDevice instanceof Dimmer) {
                            containsDimmer = true;
                            break search;
                        }
                        // A non-dimmer match settles this device; the scan moves on to the next
                        // one.
                        break;
                    }
                }
            }
        }
        if (containsDimmer) {
            Action currentAction = getCurrentAction();
            // Guards the switch, which would throw on a null enum.
            if (currentAction != null) {
                switch (currentAction) {
                    case ON:
                    case OFF:
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside actions.
     */
    private final Action selectActionAt(int position) {
        return applyAndRefresh(this.actions.get(position));
    }

    /**
     * notifyAction already refreshes, so this path refreshes the view twice before returning the
     * same action.
     */
    private final Action applyAndRefresh(Action action) {
        notifyAction(action);
        refresh();
        return action;
    }

    private final Action getCurrentAction() {
        return this.actionSource.invoke();
    }

    private final List<SceneDeviceViewModel> getDevices() {
        return this.devicesSource.invoke();
    }

    private final Integer getLevel() {
        return this.levelSource.invoke();
    }

    private final ReviewMode getMode() {
        return this.modeSource.invoke();
    }

    /**
     * Maps text to 0..100: null or non-numeric text becomes 0, then the value is clamped, e.g.
     * "150" gives 100, "-5" gives 0 and "abc" gives 0.
     */
    private final int parsePercent(CharSequence text) {
        Integer parsed = StringsKt.toIntOrNull(String.valueOf(text));
        int value = parsed != null ? parsed : 0;
        int clamped = Math.max(0, value);
        return Math.min(clamped, 100);
    }

    private final void notifyAction(Action action) {
        this.actionListener.invoke(action);
        refresh();
    }

    /**
     * A null level is dropped: no listener call and no refresh.
     */
    private final void notifyLevel(Integer num) {
        if (num != null) {
            int intValue = num.intValue();
            this.levelListener.invoke(intValue);
            refresh();
        }
    }

    public final void setLevelSource(Function0<Integer> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.levelSource = function0;
    }

    public final void setLevelListener(Function1<? super Integer, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(function1, "<set-?>");
        this.levelListener = function1;
    }

    public final void setModeSource(Function0<? extends ReviewMode> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.modeSource = function0;
    }

    public final void setEditCallback(Function0<Unit> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.editCallback = function0;
    }

    /**
     * Rebuilds the screen from the sources and can be called any number of times; each call reads
     * the action source two or three times and the level, mode and device sources once each.
     */
    public final void refresh() {
        int position = Action.Companion.index(getCurrentAction());
        Integer position2 = this.fragment.getSelectedActionPosition();
        // Comparing Integer with int unboxes, so this is a value compare; the position is pushed
        // only when the fragment has none or a different one, e.g. fragment at 2 and index 2 skips
        // the set.
        if (position2 == null || position2 != position) {
            this.fragment.setSelectedActionPosition(position);
        }
        // Rows are redrawn on every refresh, even when the position is unchanged, so radio states
        // follow the current action.
        this.fragment.refreshActions();

        Action currentAction = getCurrentAction();
        this.fragment.setLevelLabelText(currentAction != null ? currentAction.getDescription() : null);

        this.fragment.setOptionsVisible(isActionAllowed());

        // Kept when the mode is null, since the switch is then skipped.
        String placeholderText = "Start of scene";
        ReviewMode mode = getMode();
        if (mode != null) {
            switch (mode) {
                // Edit: placeholder and action list shown; level label, icon, hint, spinner and
                // divider hidden.
                case EDIT:
                    this.fragment.setPlaceholderHidden(false);
                    this.fragment.setActionsHidden(false);
                    this.fragment.setLevelLabelVisible(false);
                    this.fragment.setIconVisible(false);
                    this.fragment.setHintVisible(false);
                    this.fragment.setSpinnerVisible(false);
                    this.fragment.setDividerVisible(false);
                    break;
                // Review: the list gives way to the level label and icon, under a "Device State"
                // placeholder.
                case REVIEW:
                    this.fragment.setPlaceholderHidden(false);
                    this.fragment.setActionsHidden(true);
                    this.fragment.setLevelLabelVisible(true);
                    this.fragment.setIconVisible(true);
                    this.fragment.setHintVisible(false);
                    this.fragment.setSpinnerVisible(false);
                    this.fragment.setDividerVisible(false);
                    placeholderText = "Device State";
                    break;
                // Shadow review: placeholder and list hidden; hint, spinner and divider shown,
                // with "Action" as the placeholder text.
                case SHADOW_REVIEW:
                    this.fragment.setPlaceholderHidden(true);
                    this.fragment.setActionsHidden(true);
                    this.fragment.setLevelLabelVisible(false);
                    this.fragment.setIconVisible(false);
                    this.fragment.setHintVisible(true);
                    this.fragment.setSpinnerVisible(true);
                    this.fragment.setDividerVisible(true);
                    placeholderText = "Action";
                    break;
            }
        }
        this.fragment.setPlaceholderText(placeholderText);
        Integer level = getLevel();
        // A null level defaults to full: with no level and the fragment at 40, setDimmerValue(100)
        // runs; with the fragment already at 100 the set is skipped.
        int levelValue = level != null ? level : 100;
        Integer dimmerLevel = this.fragment.getDimmerLevel();
        if (dimmerLevel == null || dimmerLevel != levelValue) {
            this.fragment.setDimmerValue(levelValue);
        }
    }

    public final Function0<Action> getActionSource() {
        return (Function0<Action>) this.actionSource;
    }

    public final List<Action> getSelectableActions() {
        return this.selectableActions;
    }

    public final List<Action> getActions() {
        return this.actions;
    }

    public final EditSceneActionFragment getFragment() {
        return this.fragment;
    }

    /**
     * The action is applied once, through selectActionAt. The listener therefore receives it once.
     */
    public final void selectByIndex(int position) {
        // position indexes actions, which includes NONE, not the selectableActions rows bound by
        // bindViewHolder.
        selectActionAt(position);
    }

    public final void selectAction(Action action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        // Same path as selectByIndex, without the list lookup.
        applyAndRefresh(action);
    }

    /**
     * Binds the action-type row at {@code position}: label, radio-button state,
     * and click handlers that apply the action on row or radio tap.
     */
    public final void bindViewHolder(EditSceneActionFragment.ActionViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        // Rows index selectableActions, so NONE never gets a row.
        final Action action = this.selectableActions.get(position);

        TextView textView = viewHolder.getTextView();
        if (textView != null) {
            textView.setText(action.getLabel());
        }
        RadioButton radioButton = viewHolder.getRadioButton();
        if (radioButton != null) {
            // With a null current action no row is checked.
            radioButton.setChecked(action == getCurrentAction());
        }

        // Shared by both views; it goes through notifyAction directly, so a tap refreshes once
        // rather than twice as applyAndRefresh would.
        Function0<Unit> clickListener = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                invokeAction();
                return Unit.INSTANCE;
            }

            public final void invokeAction() {
                ActionSelectionPresenter.this.notifyAction(action);
            }
        };

        // Views absent from the holder get no handler and no update.
        TextView textView2 = viewHolder.getTextView();
        if (textView2 != null) {
            final Function0<Unit> function0 = clickListener;
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    function0.invoke();
                }
            });
        }
        RadioButton radioButton2 = viewHolder.getRadioButton();
        if (radioButton2 != null) {
            final Function0<Unit> function02 = clickListener;
            radioButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    function02.invoke();
                }
            });
        }
    }

    /**
     * Opens the dimmer-level picker dialog with the current level as the
     * starting value, passing each picked level to the level listener and
     * the fragment's dimmer value.
     */
    public final void bindLevelSlider() {
        // The current level, possibly null, seeds the dialog.
        fragment.showDimmerDialog(getLevel(), new Function1<Integer, Unit>() {
            public final void accept(int level) {
                // The picked value is never null, so the listener and a refresh always run.
                ActionSelectionPresenter.this.notifyLevel(level);
                // Runs after the refresh, so the picked value wins even if the level source still
                // returns the old one, e.g. source 30 and pick 60 leave the fragment at 60.
                ActionSelectionPresenter.this.getFragment().setDimmerValue(level);
            }

            @Override
            public Unit invoke(Integer value) {
                accept(((Number) value).intValue());
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Runs the edit callback when in {@link ReviewMode#REVIEW}; no-op otherwise.
     */
    public final void runEditCallback() {
        ReviewMode mode = getMode();
        if (mode != null) {
            switch (mode) {
                case REVIEW:
                    this.editCallback.invoke();
                    break;
            }
        }
    }

    public final void setLevel(Integer num) {
        // The text is written before, and regardless of, the null check in notifyLevel.
        this.fragment.setValueText(String.valueOf(num));
        notifyLevel(num);
    }

    public final void onLevelTextChanged(CharSequence text) {
        // Moves the dimmer progress only, with no listener call or refresh, e.g. "75" gives 75 and
        // "" gives 0.
        this.fragment.setDimmerProgress(parsePercent(text));
    }

    public final void forceRefresh() {
        refresh();
    }

    public final void setActionSource(Function0<? extends Action> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.actionSource = function0;
    }

    public final void setActionListener(Function1<? super Action, Unit> function1) {
        Intrinsics.checkParameterIsNotNull(function1, "<set-?>");
        this.actionListener = function1;
    }

    public final void setDevicesSource(Function0<? extends List<SceneDeviceViewModel>> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.devicesSource = function0;
    }
}
