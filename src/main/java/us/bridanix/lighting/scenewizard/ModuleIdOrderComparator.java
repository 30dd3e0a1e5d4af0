/*
 * Compares two elements by module id after casting them to SceneDeviceViewModel, using
 * compareValues so that a null id ranks below any non-null id.
 */
package us.bridanix.lighting.scenewizard;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import us.bridanix.lighting.model.SceneDeviceViewModel;

public final class ModuleIdOrderComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      return ComparisonsKt.compareValues(((SceneDeviceViewModel)first).getModuleId(), ((SceneDeviceViewModel)second).getModuleId());
   }
}
