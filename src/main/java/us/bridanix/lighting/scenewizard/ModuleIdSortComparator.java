/*
 * Gives ascending module id order for SceneDeviceViewModel lists; compareValues treats two null
 * ids as equal and puts null before any value.
 */
package us.bridanix.lighting.scenewizard;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import us.bridanix.lighting.model.SceneDeviceViewModel;

public final class ModuleIdSortComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      return ComparisonsKt.compareValues(((SceneDeviceViewModel)first).getModuleId(), ((SceneDeviceViewModel)second).getModuleId());
   }
}
