/*
 * Zero-argument function returning an empty string on every call, shared through INSTANCE; it is
 * the binder's default title supplier.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyTitleSupplier extends Lambda<String> implements Function0<String> {

  public static final EmptyTitleSupplier INSTANCE = new EmptyTitleSupplier();

  EmptyTitleSupplier() {
    super(0);
  }

  @Override
  public final String invoke() {
    return "";
  }
}
