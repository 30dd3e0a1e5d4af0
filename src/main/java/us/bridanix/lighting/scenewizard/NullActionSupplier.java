package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.Action;

/**
 * Default action source. A null action leaves the level label empty and makes isActionAllowed
 * false.
 *
 * Default action supplier. It always returns null until a real supplier is set.
 */
final class NullActionSupplier extends Lambda<Action> implements Function0<Action> {
    public static final NullActionSupplier INSTANCE = new NullActionSupplier();

    NullActionSupplier() {
        super(0);
    }

    @Override
    public final Action invoke() {
        return null;
    }
}
