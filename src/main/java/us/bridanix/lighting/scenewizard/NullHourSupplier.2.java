package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default hour supplier. It always returns null until replaced.
 */
final class NullHourSupplier extends Lambda implements Function0 {

  public static final NullHourSupplier INSTANCE = new NullHourSupplier();

  NullHourSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
