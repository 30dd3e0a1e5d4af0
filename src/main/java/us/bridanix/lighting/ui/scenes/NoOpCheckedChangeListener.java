/*
 * Checked-change listener that ignores every event; its one shared instance replaces live
 * listeners that should stop reacting.
 */
package us.bridanix.lighting.ui.scenes;

import android.widget.CompoundButton;

final class NoOpCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  public static final NoOpCheckedChangeListener INSTANCE = new NoOpCheckedChangeListener();

  @Override public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
    return;
  }
}
