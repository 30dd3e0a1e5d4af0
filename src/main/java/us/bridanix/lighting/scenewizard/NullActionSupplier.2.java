package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default action supplier. It always returns null until a real supplier is set.
 */
final class NullActionSupplier extends Lambda implements Function0 {

  public static final NullActionSupplier INSTANCE = new NullActionSupplier();

  NullActionSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
