/*
 * Returns null on every call; while it is installed, refreshUi skips its end schedule pass and the
 * end-time presenter receives a null schedule type.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullStartScheduleTypeSupplier extends Lambda implements Function0 {

  public static final NullStartScheduleTypeSupplier INSTANCE = new NullStartScheduleTypeSupplier();

  NullStartScheduleTypeSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
