/*
 * Zero-argument supplier that always returns null. As SceneBindingPresenter's default state
 * supplier, it makes updateView show "Start" and leave the divider untouched in review mode.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullBindingStateProvider extends Lambda implements Function0 {
    public static final NullBindingStateProvider INSTANCE;

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullBindingStateProvider() {
        super(0);
    }

    static {
        NullBindingStateProvider reviewmode = new NullBindingStateProvider();
        INSTANCE = reviewmode;
    }
}
