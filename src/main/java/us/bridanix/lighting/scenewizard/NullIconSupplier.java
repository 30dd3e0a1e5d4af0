package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default icon supplier. It always returns null until replaced.
 *
 * Default icon supplier. Its null result keeps hasIcon false until it is replaced.
 */
final class NullIconSupplier extends Lambda implements Function0 {

  public static final NullIconSupplier INSTANCE = new NullIconSupplier();

  NullIconSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
