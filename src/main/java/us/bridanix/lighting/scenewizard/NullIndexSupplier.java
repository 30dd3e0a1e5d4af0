/*
 * Returns null on every call; it is the binder's default offset for the end-time presenter, typed
 * raw so it fits Function0<Integer>.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullIndexSupplier extends Lambda implements Function0 {

  public static final NullIndexSupplier INSTANCE = new NullIndexSupplier();

  NullIndexSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
