package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default devices supplier. Its null counts as non-empty, keeping the device frames shown.
 */
final class NullDevicesSupplier extends Lambda implements Function0 {

  public static final NullDevicesSupplier INSTANCE = new NullDevicesSupplier();

  NullDevicesSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
