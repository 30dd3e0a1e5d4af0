/*
 * Orders SceneDeviceModel items by module id, null ids first; setSceneDevices uses it to keep its
 * list sorted.
 */
package us.bridanix.lighting.scene;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SceneDeviceComparator<T> implements Comparator<T> {
   public final int compare(T a, T b) {
      return ComparisonsKt.compareValues(((SceneDeviceModel)a).getModuleId(), ((SceneDeviceModel)b).getModuleId());
   }
}
