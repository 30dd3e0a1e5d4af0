/*
 * Shared one-argument listener that takes a device list and does nothing with it except reject
 * null.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class NoOpDeviceListListener extends Lambda implements Function1 {
    public static final NoOpDeviceListListener INSTANCE;

    public final void accept(List<SceneDeviceViewModel> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        // The raw argument is cast to List first, so a non-list value fails here with a
        // ClassCastException before the null check runs.
        accept((List) o);
        return Unit.INSTANCE;
    }

    NoOpDeviceListListener() {
        super(1);
    }

    static {
        NoOpDeviceListListener reviewmode = new NoOpDeviceListListener();
        INSTANCE = reviewmode;
    }
}
