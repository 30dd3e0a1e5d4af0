/*
 * Sorts SceneDeviceViewModel items by ascending module id through Kotlin compareValues, which
 * places null ids first; other element types fail the cast.
 */
package us.bridanix.lighting.scenewizard;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import us.bridanix.lighting.model.SceneDeviceViewModel;

public final class ModuleIdComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      return ComparisonsKt.compareValues(((SceneDeviceViewModel)first).getModuleId(), ((SceneDeviceViewModel)second).getModuleId());
   }
}
