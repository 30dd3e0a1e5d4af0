/*
 * Produces the same id, state and level text as the other device formatters, for example "12: " +
 * state + " - 40" for id 12 at level 40, after a non-null check.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class SceneDeviceTextFormatter extends Lambda<String> implements Function1<SceneDeviceViewModel, String> {
   public static final SceneDeviceTextFormatter INSTANCE = new SceneDeviceTextFormatter();

   @Override
   public final String invoke(SceneDeviceViewModel it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getModuleId() + ": " + it.getState() + " - " + it.getLevel();
   }

   SceneDeviceTextFormatter() {
      super(1);
   }
}
