/*
 * Zero-argument function returning an empty string on every call, shared through INSTANCE; it is
 * the binder's default description supplier.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyDescriptionSupplier extends Lambda<String> implements Function0<String> {

  public static final EmptyDescriptionSupplier INSTANCE = new EmptyDescriptionSupplier();

  EmptyDescriptionSupplier() {
    super(0);
  }

  @Override
  public final String invoke() {
    return "";
  }
}
