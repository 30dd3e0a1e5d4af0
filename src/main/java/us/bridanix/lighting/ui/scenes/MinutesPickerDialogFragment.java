/*
 * Shows a dialog for choosing a minute offset from 0 to 60 plus before or after, and hands back
 * one signed number through a callback. Factory.newInstance stores the starting offset in the
 * arguments under "minuteOffset" and sets the callback. onCreateDialog builds both pickers,
 * restores that offset and wires OK to applySelection and Cancel to dismiss. Negative numbers mean
 * before and positive numbers mean after.
 */
package us.bridanix.lighting.ui.scenes;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import us.bridanix.ambient.R;

public final class MinutesPickerDialogFragment extends DialogFragment {
  /**
   * Both pickers are set only in onCreateDialog. applySelection and setInitialOffset use them
   * without a null check, so they need that call to have run first.
   */
  private NumberPicker minutesPicker;
  private NumberPicker beforeAfterPicker;
  private Function1<? super Integer, Unit> onMinutesSelected;
  private HashMap viewCache;
  public static final MinutesPickerDialogFragment.Factory factory = new MinutesPickerDialogFragment.Factory();

  /**
   * Index 0 on the second picker means before. Example: 15 before gives -15, and 15 after gives
   * 15. dismiss is called whether or not a callback is set.
   */
  private final void applySelection() {
    int minutes = this.minutesPicker.getValue();
    if (this.beforeAfterPicker.getValue() == 0) {
      minutes = -minutes;
    }

    // With no callback, OK only closes the dialog.
    Function1<? super Integer, Unit> onMinutesSelected = this.onMinutesSelected;
    if (onMinutesSelected != null) {
      onMinutesSelected.invoke(minutes);
    }

    this.dismiss();
  }

  private final void setInitialOffset(int offset) {

    // Zero and negative values pick "before"; the sign is dropped for the minutes picker. Example:
    // -15 picks before and shows 15, and 20 picks after and shows 20.
    if (offset <= 0) {
      this.beforeAfterPicker.setValue(0);
      offset = -offset;
    } else {
      this.beforeAfterPicker.setValue(1);
    }

    // A size above 60 leaves the minutes picker unchanged. Example: 90 picks after and keeps the
    // minutes where they were.
    if (offset <= 60) {
      this.minutesPicker.setValue(offset);
    }
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

    FragmentActivity activity = this.getActivity();
    if (activity != null) {
      final Dialog d = new Dialog(activity);
      // It must be requested before setContentView.
      d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
      d.setContentView(R.layout.fragment_minutes_picker);
      minutesPicker = (NumberPicker) d.findViewById(R.id.minutes_offset);
      // No minimum is set, so the NumberPicker default of 0 holds and the range is 0 to 60.
      minutesPicker.setMaxValue(60);
      beforeAfterPicker = (NumberPicker) d.findViewById(R.id.before_or_after);
      String[] valuesString = new String[]{
          getString(R.string.amb_scene_before), getString(R.string.amb_scene_after)};
      beforeAfterPicker.setDisplayedValues(valuesString);
      // Two labels give a maximum of 1, so index 0 is before and index 1 is after, which
      // applySelection relies on.
      beforeAfterPicker.setMaxValue(beforeAfterPicker.getDisplayedValues().length - 1);

      Bundle args = this.getArguments();
      // getInt falls back to 0 when the key is absent. With no arguments the value is null, which
      // the next line also turns into 0.
      Integer minuteOffset = args != null ? args.getInt("minuteOffset", 0) : null;
      this.setInitialOffset(minuteOffset != null ? minuteOffset.intValue() : 0);

      TextView okTextView = (TextView) d.findViewById(R.id.time_offset_ok);
      okTextView.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          MinutesPickerDialogFragment.confirmOk(MinutesPickerDialogFragment.this);
        }
      });
      TextView cancelTextView = (TextView) d.findViewById(R.id.time_offset_cancel);
      cancelTextView.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View v) {
          MinutesPickerDialogFragment.this.dismiss();
        }
      });

      return d;
    }
    // Reached only when the fragment has no activity.
    throw new IllegalStateException("Activity cannot be null");
  }

  public void clearViewCache() {
    HashMap viewCache = this.viewCache;
    if (viewCache != null) {
      viewCache.clear();
    }

  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  /**
   * A null function is allowed; OK then only dismisses.
   */
  public static final void setOnMinutesSelected(
      MinutesPickerDialogFragment fragment, Function1 fn) {
    fragment.onMinutesSelected = fn;
  }

  public static final void confirmOk(MinutesPickerDialogFragment fragment) {
    fragment.applySelection();
  }

  public static final class Factory {
    public final MinutesPickerDialogFragment newInstance(
        Function1<? super Integer, Unit> onMinutesSelected, Integer initialMinutesOffset) {

      // A null starting offset is stored as 0, which setInitialOffset shows as 0 before.
      int minuteOffset = initialMinutesOffset != null ? initialMinutesOffset.intValue() : 0;
      Bundle args = new Bundle();
      args.putInt("minuteOffset", minuteOffset);
      MinutesPickerDialogFragment dialog = (new MinutesPickerDialogFragment());
      MinutesPickerDialogFragment fragment = dialog;
      setOnMinutesSelected(fragment, onMinutesSelected);
      fragment.setArguments(args);
      return dialog;
    }

    private Factory() {
    }

    /**
     * The marker argument is ignored; this only calls the private constructor.
     */
    public Factory(DefaultConstructorMarker through) {
      this();
    }
  }
}
