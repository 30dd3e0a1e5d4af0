/*
 * Rejects a null model, then concatenates getModuleId, ": ", getState, " - " and getLevel. A model
 * with id 3 and level 100 yields "3: <state> - 100", where the state prints in its string form.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class SceneDeviceLabelFormatter extends Lambda<String> implements Function1<SceneDeviceViewModel, String> {
   public static final SceneDeviceLabelFormatter INSTANCE = new SceneDeviceLabelFormatter();

   @Override
   public final String invoke(SceneDeviceViewModel it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getModuleId() + ": " + it.getState() + " - " + it.getLevel();
   }

   SceneDeviceLabelFormatter() {
      super(1);
   }
}
