/*
 * Returns null on every call; it is the binder's default binding state for the end-time and
 * end-actions presenters until setSecondaryBindingSupplier replaces it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullSecondaryBindingSupplier extends Lambda implements Function0 {

  public static final NullSecondaryBindingSupplier INSTANCE = new NullSecondaryBindingSupplier();

  NullSecondaryBindingSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
