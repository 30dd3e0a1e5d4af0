/*
 * Gives each TaskProgress.Status constant a fixed case number from 1 to 3, indexed by ordinal, so
 * a switch on status stays correct if the enum's order changes.
 */
package us.bridanix.lighting.ui.adapters;

/**
 * Ordinal lookup table for switches over {@link TaskListAdapter.TaskProgress.Status}.
 */
public final class RowStatusSwitchMap {
  /**
   * The array is sized from values().length. Any constant not set below stays 0, which matches no
   * case.
   */
  public static final int[] $SwitchMap$us$bridanix$lighting$ui$adapters$TaskListAdapter$TaskProgress$Status = new int[TaskListAdapter.TaskProgress.Status.values().length];

  static {
    $SwitchMap$us$bridanix$lighting$ui$adapters$TaskListAdapter$TaskProgress$Status[TaskListAdapter.TaskProgress.Status.COMPLETE_SUCCESS.ordinal()] = 1;
    $SwitchMap$us$bridanix$lighting$ui$adapters$TaskListAdapter$TaskProgress$Status[TaskListAdapter.TaskProgress.Status.IN_PROGRESS.ordinal()] = 2;
    $SwitchMap$us$bridanix$lighting$ui$adapters$TaskListAdapter$TaskProgress$Status[TaskListAdapter.TaskProgress.Status.NOT_STARTED.ordinal()] = 3;
  }
}
