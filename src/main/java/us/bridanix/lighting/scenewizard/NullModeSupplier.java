/*
 * Default review-mode supplier that always returns null, so the presenter skips all mode-specific
 * work in updateFragment and openDevicesPage.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.ReviewMode;

final class NullModeSupplier extends Lambda<ReviewMode> implements Function0<ReviewMode> {
    public static final NullModeSupplier INSTANCE;

    @Override
    public final ReviewMode invoke() {
        return null;
    }

    static {
        NullModeSupplier nullModeSupplier = new NullModeSupplier();
        INSTANCE = nullModeSupplier;
    }

    NullModeSupplier() {
        super(0);
    }
}
