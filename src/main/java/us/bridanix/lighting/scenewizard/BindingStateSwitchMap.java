/*
 * Holds a table indexed by BindingState ordinal in which START maps to case 1 and every other
 * constant stays 0.
 */
package us.bridanix.lighting.scenewizard;

import us.bridanix.lighting.model.BindingState;

/**
 * Switch map for BindingState
 */
public final class BindingStateSwitchMap {
   public static final int[] $SwitchMap$us$bridanix$lighting$model$BindingState = new int[BindingState.values().length];

   static {
      $SwitchMap$us$bridanix$lighting$model$BindingState[BindingState.START.ordinal()] = 1;
   }
}
