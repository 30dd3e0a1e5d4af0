/*
 * Returns null on every call; it is the binder's default offset for the start-time presenter,
 * typed raw so it fits Function0<Integer>.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullDelaySupplier extends Lambda implements Function0 {

  public static final NullDelaySupplier INSTANCE = new NullDelaySupplier();

  NullDelaySupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
