/*
 * Returns null on every call; it is the binder's default level for the action presenter, typed raw
 * so it fits Function0<Integer>.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullTimeSupplier extends Lambda implements Function0 {
  public static final NullTimeSupplier INSTANCE = new NullTimeSupplier();

  NullTimeSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
