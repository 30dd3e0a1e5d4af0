/*
 * Orders elements by the natural order of getModuleId on SceneDeviceViewModel, with null ids
 * first; a non-SceneDeviceViewModel argument throws ClassCastException.
 */
package us.bridanix.lighting.scenewizard;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import us.bridanix.lighting.model.SceneDeviceViewModel;

public final class ModuleIdRankComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      return ComparisonsKt.compareValues(((SceneDeviceViewModel)first).getModuleId(), ((SceneDeviceViewModel)second).getModuleId());
   }
}
