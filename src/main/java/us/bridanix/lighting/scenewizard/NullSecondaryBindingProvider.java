/*
 * Binding-state supplier that returns null on every call. SceneScheduleBinder uses INSTANCE for
 * the end presenter's binding state until setSecondaryBindingSupplier replaces it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.BindingState;

final class NullSecondaryBindingProvider extends Lambda<BindingState> implements Function0<BindingState> {
    public static final NullSecondaryBindingProvider INSTANCE = new NullSecondaryBindingProvider();

    NullSecondaryBindingProvider() {
        super(0);
    }

    public final BindingState invoke() {
        return null;
    }
}
