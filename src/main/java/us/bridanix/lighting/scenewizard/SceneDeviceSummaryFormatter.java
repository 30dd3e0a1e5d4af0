/*
 * Builds a one-line device summary of module id, then state, then level, separated by ": " and " -
 * ". A null argument stops at the parameter check named "it".
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class SceneDeviceSummaryFormatter extends Lambda<String> implements Function1<SceneDeviceViewModel, String> {
   public static final SceneDeviceSummaryFormatter INSTANCE = new SceneDeviceSummaryFormatter();

   @Override
   public final String invoke(SceneDeviceViewModel it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getModuleId() + ": " + it.getState() + " - " + it.getLevel();
   }

   SceneDeviceSummaryFormatter() {
      super(1);
   }
}
