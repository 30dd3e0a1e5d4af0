package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default schedule type supplier. With null, refreshUi skips the end schedule block.
 */
final class NullScheduleTypeSupplier extends Lambda implements Function0 {

  public static final NullScheduleTypeSupplier INSTANCE = new NullScheduleTypeSupplier();

  NullScheduleTypeSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
