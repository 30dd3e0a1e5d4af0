package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default enabled source, so isEnabled returns true until another source is set.
 *
 * Default selection-enabled supplier: always returning true leaves canProceed decided by the
 * device count alone.
 */
final class AlwaysTrueSupplier extends Lambda<Boolean> implements Function0<Boolean> {
    public static final AlwaysTrueSupplier INSTANCE = new AlwaysTrueSupplier();

    AlwaysTrueSupplier() {
        super(0);
    }

    public final boolean getValue() {
        return true;
    }

    @Override
    public Boolean invoke() {
        return getValue();
    }
}
