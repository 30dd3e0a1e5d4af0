/*
 * Orders SceneDeviceModel items by module id string, nulls first; ScenePayload.copy uses it before
 * copying devices.
 */
package us.bridanix.lighting.scene;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ModuleIdComparator<T> implements Comparator<T> {
   public final int compare(T a, T b) {
      return ComparisonsKt.compareValues(((SceneDeviceModel)a).getModuleId(), ((SceneDeviceModel)b).getModuleId());
   }
}
