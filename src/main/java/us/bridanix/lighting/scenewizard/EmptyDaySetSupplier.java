/*
 * Default supplier for the selected-day set; it returns a new empty HashSet on every call, so
 * changes made to one result never reach the next.
 */
package us.bridanix.lighting.scenewizard;

import java.util.HashSet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDay;

final class EmptyDaySetSupplier extends Lambda<HashSet<SceneDay>> implements Function0<HashSet<SceneDay>> {
    public static final EmptyDaySetSupplier INSTANCE = new EmptyDaySetSupplier();

    EmptyDaySetSupplier() {
        super(0);
    }

    @Override
    public final HashSet<SceneDay> invoke() {
        return new HashSet<>();
    }
}
