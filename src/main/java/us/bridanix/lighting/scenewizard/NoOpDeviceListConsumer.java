/*
 * Default devices listener for DeviceSelectionPresenter; it discards the list. notifyDevices swaps
 * null for an empty list first, so the check in accept, which throws on null, is not hit on that
 * path.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.SceneDeviceViewModel;

final class NoOpDeviceListConsumer extends Lambda<Unit> implements Function1<List<SceneDeviceViewModel>, Unit> {
    public static final NoOpDeviceListConsumer INSTANCE = new NoOpDeviceListConsumer();

    NoOpDeviceListConsumer() {
        super(1);
    }

    public final void accept(List<SceneDeviceViewModel> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Unit invoke(List<SceneDeviceViewModel> list) {
        accept(list);
        return Unit.INSTANCE;
    }
}
