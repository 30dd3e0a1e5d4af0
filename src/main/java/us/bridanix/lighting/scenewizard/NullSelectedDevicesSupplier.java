/*
 * Returns null on every call; it is the binder's default device list for the end-actions presenter
 * until setSelectedDevicesSupplier replaces it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullSelectedDevicesSupplier extends Lambda implements Function0 {

  public static final NullSelectedDevicesSupplier INSTANCE = new NullSelectedDevicesSupplier();

  NullSelectedDevicesSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
