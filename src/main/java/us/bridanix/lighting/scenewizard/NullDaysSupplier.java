/*
 * Returns null on every call; it is the binder's default set of selected days, typed raw so it
 * fits the days slot.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullDaysSupplier extends Lambda implements Function0 {

  public static final NullDaysSupplier INSTANCE = new NullDaysSupplier();

  NullDaysSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
