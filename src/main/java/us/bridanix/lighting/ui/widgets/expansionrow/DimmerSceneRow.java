/*
 * Adds a brightness level to a scene device row. The row keeps the level, seeds it from the
 * "level" entry of the device state, reports changes through the onLevelAdjust callback, and
 * mirrors it into a seek bar with a 0–100 value label. Level changes flow from the seek bar
 * listener through forwardLevel into setLevel2, which updates the row and pushes progress back
 * into the holder. The base row's checked flag drives the seek bar's enabled state through
 * ToggleStateListener and setEnabledState. No level update can reach the view until createHolder
 * has run, because holder2 is null before then.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.content.Intent;
import android.content.res.Resources;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.ambient.R;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.view.Device;

public final class DimmerSceneRow extends SceneDeviceRow {
    /**
     * Current level, returned by getInitialLevel, so the base class's toViewModel includes it in
     * the scene state.
     */
    private int level;
    private final boolean dimmable;
    /**
     * The same holder that is registered in the base class through setHolder, kept here with its
     * dimmer type so level and enable updates can reach the seek bar; it is null until
     * createHolder runs.
     */
    private DimmerSceneRow.DimmerHolder holder2;
    private final Function1<Integer, Unit> onLevelAdjust;
    private final String tag;

    public DimmerSceneRow(Device device, Map<String, ? extends Object> deviceState, boolean selectable, boolean showSwitch, boolean checked, int level, boolean dimmable, Function1<? super Boolean, Unit> onSelectDevice, Function1<? super Boolean, Unit> onToggleState, Function1<? super Integer, Unit> onLevelAdjust) {
        super(device, deviceState, selectable, showSwitch, checked, onSelectDevice, onToggleState);
        Intrinsics.checkParameterIsNotNull(device, "device");
        Intrinsics.checkParameterIsNotNull(onSelectDevice, "onSelectDevice");
        Intrinsics.checkParameterIsNotNull(onToggleState, "onToggleState");
        Intrinsics.checkParameterIsNotNull(onLevelAdjust, "onLevelAdjust");

        this.dimmable = dimmable;
        this.onLevelAdjust = (Function1<Integer, Unit>) onLevelAdjust;

        String simpleName = DimmerSceneRow.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "ExpRowSceneConfigItemDimmer::class.java.simpleName");
        this.tag = simpleName;

        this.level = level;
        // This is installed after the super constructor, so a setChecked(false) made there still
        // reaches the no-op listener. From here on, every setChecked also enables or disables the
        // seek bar.
        this.setStateListener(new DimmerSceneRow.ToggleStateListener());
        // A stored "level" entry overrides the constructor argument. Because it goes through
        // setLevel2, onLevelAdjust fires when the two differ: for example, level 30 with a stored
        // 80 invokes the callback with 80.
        Map stateMap = this.getDeviceState();
        if (stateMap != null) {
            // The entry is cast directly, so a stored value that is not an Integer throws
            // ClassCastException here.
            Integer storedLevel = (Integer)stateMap.get("level");
            if (storedLevel != null) {
                this.setLevel2(storedLevel);
            }
        }

    }

    /**
     * Runs on every setChecked of the row. Before createHolder there is no holder, and the change
     * lives only in the base class's checked flag.
     */
    private final void notifyToggleState(Boolean enabled) {
        DimmerSceneRow.DimmerHolder dimmerHolder;
        dimmerHolder = this.holder2;
        if (dimmerHolder != null) {
            dimmerHolder.setEnabledState(enabled);
        }
    }

    /**
     * Reached through forwardLevel from the holder and its listeners. Only a changed value updates
     * the field and fires onLevelAdjust, so repeating the current level is silent; the seek bar
     * progress is written either way once a holder exists.
     */
    private void setLevel2(int v) {
        if (this.level != v) {
            this.level = v;
            this.toViewModel().setLevel(v);
            this.onLevelAdjust.invoke(v);
        }

        DimmerHolder dimmerHolder = this.holder2;
        if (dimmerHolder != null) {
            dimmerHolder.setSeekProgress(v);
        }

    }

    @Override
    public SceneDeviceRow.SceneDeviceHolder createHolder(View parentView) {
        Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        this.bindContext(parentView);
        // The check box is synced from the row's checked flag before the holder is built.
        RadioButton checkBox = (RadioButton) parentView.findViewById(R.id.check_box);
        if (checkBox != null) {
            checkBox.setChecked(this.isChecked());
        }

        DimmerSceneRow.DimmerHolder dimmerHolder = new DimmerSceneRow.DimmerHolder(parentView);
        this.setHolder(dimmerHolder);
        this.holder2 = dimmerHolder;
        return dimmerHolder;
    }

    @Override
    protected Integer getInitialLevel() {
        return this.level;
    }

    public final boolean isDimmable() {
        return this.dimmable;
    }

    /**
     * Holder that adds a seek bar, its value label and a guideline to the base row view; every
     * seek bar write goes through updateSeekBar or setSeekProgress.
     */
    public final class DimmerHolder extends SceneDeviceRow.SceneDeviceHolder {

        public DimmerHolder(View parentView) {
            // selectable is false, so the title stays enabled.
            super(parentView, false);
            Intrinsics.checkParameterIsNotNull(parentView, "parentView");
            int visibility;
            if (DimmerSceneRow.this.isDimmable()) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            SeekBar seekBar = this.getSeekBar();
            if (seekBar != null) {
                seekBar.setVisibility(visibility);
            }

            TextView valueView = this.getSeekBarValueView();
            if (valueView != null) {
                valueView.setVisibility(visibility);
            }

            // Enables the seek bar only for a checked row and, if the bar is visible, pushes the
            // row's level into it through updateSeekBar. holder2 is still null at this point, so
            // the setSeekProgress inside updateSeekBar is what fills the bar.
            this.setEnabledState(DimmerSceneRow.this.isChecked());
            Guideline guideline = this.getGuideline();
            if (guideline != null) {
                guideline.setGuidelinePercent(0.5F);
            }

        }

        /**
         * Static entry point that lets the anonymous level listener reach the private levelText.
         */
        public static final String formatLevel(DimmerSceneRow.DimmerHolder holder, int level) {
            return holder.levelText(level);
        }

        private final String levelText(int level) {
            // Clamps for display only: -5 gives "0", 150 gives "100", and 42 gives "42".
            String text = level < 0 ? "0" : (level > 100 ? "100" : String.valueOf(level));
            return text;
        }

        /**
         * Does nothing unless the seek bar exists and is visible (0 is View.VISIBLE); a null level
         * is logged and dropped.
         */
        private final void updateSeekBar(Integer level) {
            if (this.getSeekBar() != null) {
                SeekBar seekBar = this.getSeekBar();
                if (seekBar != null && seekBar.getVisibility() == 0) {
                    if (level == null) {
                        Logger.error(DimmerSceneRow.getTag(DimmerSceneRow.this), "Cannot updateSeekBar(), with null level.");
                        return;
                    }

                    // Clamps before storing, so 130 is stored on the row as 100; setLevel2 fires
                    // onLevelAdjust only if that differs from the current level.
                    int clamped = Math.min(Math.max(0, level), 100);
                    DimmerSceneRow.forwardLevel(DimmerSceneRow.this, clamped);
                    this.setSeekProgress(level);
                    TextView valueView = this.getSeekBarValueView();
                    if (valueView != null) {

                        // The value label's colour is recomputed after each update because
                        // getTextColorRes depends on whether the seek bar is enabled.
                        Resources resources = valueView.getResources();
                        if (resources != null) {
                            int color = resources.getColor(this.getTextColorRes());
                            TextView currentValueView = this.getSeekBarValueView();
                            if (currentValueView != null) {
                                currentValueView.setTextColor(color);
                            }
                        }
                    }
                }
            }

        }

        @Override
        public int getTextColorRes() {
           SeekBar seekBar = this.getSeekBar();
            boolean enabled = Intrinsics.areEqual(seekBar !=null ? Boolean.valueOf(seekBar.isEnabled()) : null, Boolean.TRUE);
            return enabled ? super.getTextColorRes() : R.color.seekbar_background_tint;
        }

        @Override
        public void bindDevice(Device device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            super.bindDevice(device);
            if (DimmerSceneRow.this.getDeviceState() != null) {
                Map deviceState = DimmerSceneRow.this.getDeviceState();
                if (deviceState != null) {
                    if (deviceState.containsKey("level")) {
                        // The value is parsed from its string form, so an Integer, or a String
                        // such as "75", works. Anything else whose text is not an integer throws
                        // NumberFormatException, and that includes a null value, which becomes
                        // "null".
                        DimmerSceneRow.forwardLevel(DimmerSceneRow.this, Integer.parseInt(String.valueOf(((Map)DimmerSceneRow.this.getDeviceState()).get("level"))));
                    }
                }
            }

            this.showDevice(device);

            TextView valueView = this.getSeekBarValueView();
            if (valueView != null) {
                SeekBar seekBar = this.getSeekBar();
                // Shows the raw progress; with no seek bar the text becomes "null".
                valueView.setText((String.valueOf(seekBar !=null ? seekBar.getProgress() : null)));
            }

            // Refreshes the label with the clamped text and broadcasts sceneDevicesUpdated on
            // every call; it does not touch the row's stored level.
            Function1 levelListener = new DimmerSceneRow.LevelChangeListener2() {
                @Override
                public final void onLevel(int level) {
                    TextView seekBarLabel = DimmerHolder.this.getSeekBarValueView();
                    if (seekBarLabel != null) {
                        seekBarLabel.setText(DimmerHolder.formatLevel(DimmerHolder.this, level));
                    }

                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("sceneDevicesUpdated"), null, null);
                }
            };

            SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
                    levelListener.invoke(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Intrinsics.checkParameterIsNotNull(seekBar, "seekBar");
                    DimmerSceneRow.forwardLevel(DimmerSceneRow.this, seekBar.getProgress());
                    levelListener.invoke(DimmerSceneRow.this.getInitialLevel());
                }
            };

            DimmerSceneRow.this.setSeekBarListener(seekBarListener);
            SeekBar seekBar = this.getSeekBar();

            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
        }

        @Override
        public void updateState(boolean active, String iconName, Integer iconBackground) {
            super.updateState(active, iconName, iconBackground);
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            int color = itemView.getResources().getColor(R.color.list_item_text_enabled);
            TextView iconView = this.getFontIconView();
            if (iconView != null) {
                iconView.setTextColor(color);
            }

        }

        @Override
        public void setLabel(String label) {
            Intrinsics.checkParameterIsNotNull(label, "label");
            super.setLabel(label);
            View itemView = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
            int color = itemView.getResources().getColor(R.color.list_item_text_enabled);
            TextView labelView = this.getLabelView();
            if (labelView != null) {
                labelView.setTextColor(color);
            }

        }

        @Override
        public void showDevice(Device device) {
            Intrinsics.checkParameterIsNotNull(device, "device");
            super.showDevice(device);
            this.updateSeekBar(DimmerSceneRow.this.getInitialLevel());
        }

        /**
         * A null argument counts as enabled. The seek bar refresh follows so the value colour
         * matches the new enabled state.
         */
        public final void setEnabledState(Boolean enabled) {
            SeekBar seekBar = this.getSeekBar();
            if (seekBar != null) {
                seekBar.setEnabled(enabled != null ? enabled : true);
            }

            this.updateSeekBar(DimmerSceneRow.this.getInitialLevel());
        }

        /**
         * Writes the progress as given; the row's level is not changed here.
         */
        public final void setSeekProgress(int progress) {
            SeekBar seekBar = this.getSeekBar();
            if (seekBar != null) {
                seekBar.setProgress(progress);
            }

        }
    }

    /**
     * Adapts Function1's untyped invoke to an int callback. The argument must be a Number, or
     * invoke throws ClassCastException.
     */
    private abstract class LevelChangeListener2 extends Lambda implements Function1 {
        public abstract void onLevel(int level);

        @Override
        public Object invoke(Object value) {
            this.onLevel(((Number)value).intValue());
            return Unit.INSTANCE;
        }

        LevelChangeListener2() {
            super(1);
        }
    }

    /**
     * Installed as the base row's state listener, so each setChecked call enables or disables the
     * seek bar. A null argument throws NullPointerException when it is unboxed for onToggle.
     */
    private class ToggleStateListener extends Lambda implements Function1 {

        public final void onToggle(boolean checked) {
            DimmerSceneRow.forwardToggleState(DimmerSceneRow.this, checked);
        }

        @Override
        public Object invoke(Object value) {
            this.onToggle((Boolean)value);
            return Unit.INSTANCE;
        }

        ToggleStateListener() {
            super(1);
        }
    }

    /**
     * Static accessors that let the inner holder and listeners reach this row's private tag,
     * notifyToggleState and setLevel2.
     */
    public static final String getTag(DimmerSceneRow row) {
        return row.tag;
    }

    public static final void forwardToggleState(DimmerSceneRow row, Boolean enabled) {
        row.notifyToggleState(enabled);
    }

    public static final void forwardLevel(DimmerSceneRow row, int level) {
        row.setLevel2(level);
    }
}
