/*
 * A shared zero-argument function object that always answers true; invoke boxes the result of
 * isEnabled as a Boolean.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

   final class AlwaysTrueCondition extends Lambda implements Function0 {
      public static final AlwaysTrueCondition INSTANCE = new AlwaysTrueCondition();

      public final boolean isEnabled() {
         return true;
      }

      @Override
      public Object invoke(){
         return this.isEnabled();
      }

   AlwaysTrueCondition() {
      // Arity 0 tells the Lambda base class that this function takes no arguments.
      super(0);
   }
}
