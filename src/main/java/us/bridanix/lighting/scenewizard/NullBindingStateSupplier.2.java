package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default binding state supplier. It always returns null until replaced.
 */
final class NullBindingStateSupplier extends Lambda implements Function0 {

  public static final NullBindingStateSupplier INSTANCE = new NullBindingStateSupplier();

  NullBindingStateSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
