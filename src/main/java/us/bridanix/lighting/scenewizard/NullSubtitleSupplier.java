/*
 * Returns null on every call; it is the binder's default message text for the end-time presenter,
 * typed raw so it fits Function0<String>.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullSubtitleSupplier extends Lambda implements Function0 {

  public static final NullSubtitleSupplier INSTANCE = new NullSubtitleSupplier();

  NullSubtitleSupplier() {
    super(0);
  }

  @Override
  public final Void invoke() {
    return null;
  }
}
