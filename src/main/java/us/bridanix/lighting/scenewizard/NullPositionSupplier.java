/*
 * Returns null on every call; it is the binder's default hour for the end-time presenter, typed
 * raw so it fits Function0<Integer>.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullPositionSupplier extends Lambda implements Function0 {

  public static final NullPositionSupplier INSTANCE = new NullPositionSupplier();

  NullPositionSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
