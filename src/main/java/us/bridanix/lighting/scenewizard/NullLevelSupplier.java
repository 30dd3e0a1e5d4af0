/*
 * Default level source for ActionSelectionPresenter; its null makes refresh fall back to 100 and
 * makes bindLevelSlider open the dialog with null.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullLevelSupplier extends Lambda<Integer> implements Function0<Integer> {
    public static final NullLevelSupplier INSTANCE = new NullLevelSupplier();

    NullLevelSupplier() {
        super(0);
    }

    @Override
    public final Integer invoke() {
        return null;
    }
}
