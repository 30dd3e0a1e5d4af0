/*
 * Supplier that always returns null. As SceneBindingPresenter's default mode supplier, it makes
 * updateView skip its mode-specific divider and hint changes.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullProvider extends Lambda implements Function0 {
    public static final NullProvider INSTANCE;

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullProvider() {
        super(0);
    }

    static {
        NullProvider reviewmode = new NullProvider();
        INSTANCE = reviewmode;
    }
}
