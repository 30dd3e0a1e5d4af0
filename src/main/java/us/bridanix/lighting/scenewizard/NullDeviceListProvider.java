/*
 * Supplier that always returns null. As SceneBindingPresenter's default device supplier, it makes
 * both counts zero, so the device summary is an empty string.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullDeviceListProvider extends Lambda implements Function0 {
    public static final NullDeviceListProvider INSTANCE;

    @Override
    public final Void invoke() {
        return (Void)null;
    }

    NullDeviceListProvider() {
        super(0);
    }

    static {
        NullDeviceListProvider reviewmode = new NullDeviceListProvider();
        INSTANCE = reviewmode;
    }
}
