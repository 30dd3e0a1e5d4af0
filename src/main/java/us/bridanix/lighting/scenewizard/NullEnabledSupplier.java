/*
 * Returns null on every call; the binder's enabled check reads that null as false, so refreshUi
 * drives the checkbox to false.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullEnabledSupplier extends Lambda implements Function0 {

  public static final NullEnabledSupplier INSTANCE = new NullEnabledSupplier();

  NullEnabledSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
