/*
 * Turns a SceneDeviceViewModel into text as module id, colon, state, dash and level. For module 7
 * at level 50, the result is "7: ", then the state's string form, then " - 50".
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class SceneDeviceDescriber extends Lambda<String> implements Function1<SceneDeviceViewModel, String> {
   public static final SceneDeviceDescriber INSTANCE = new SceneDeviceDescriber();

   @Override
   public final String invoke(SceneDeviceViewModel it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getModuleId() + ": " + it.getState() + " - " + it.getLevel();
   }

   SceneDeviceDescriber() {
      super(1);
   }
}
