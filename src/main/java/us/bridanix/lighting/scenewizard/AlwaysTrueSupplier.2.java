package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default selection-enabled supplier: always returning true leaves canProceed decided by the
 * device count alone.
 */
final class AlwaysTrueSupplier extends Lambda<Boolean> implements Function0<Boolean> {
    public static final AlwaysTrueSupplier INSTANCE;

    public final boolean getValue() {
        return true;
    }

    @Override
    public final Boolean invoke() {
        return Boolean.valueOf(getValue());
    }

    static {
        AlwaysTrueSupplier alwaysTrueSupplier = new AlwaysTrueSupplier();
        INSTANCE = alwaysTrueSupplier;
    }

    AlwaysTrueSupplier() {
        super(0);
    }
}
