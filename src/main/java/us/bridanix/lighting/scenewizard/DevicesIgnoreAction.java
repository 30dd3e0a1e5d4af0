/*
 * No-op listener for device-list changes and the presenter's default devicesListener. Calling it
 * before a real listener is set does nothing beyond rejecting a null list.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class DevicesIgnoreAction extends Lambda<Unit> implements Function1<List<? extends SceneDeviceViewModel>, Unit> {
    public static final DevicesIgnoreAction INSTANCE;

    public final void accept(List<SceneDeviceViewModel> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Unit invoke(List<? extends SceneDeviceViewModel> o) {
        // The raw cast bridges the wildcard list type to accept's parameter; the result is always
        // Unit.
        accept((List) o);
        return Unit.INSTANCE;
    }

    static {
        DevicesIgnoreAction devicesIgnoreAction = new DevicesIgnoreAction();
        INSTANCE = devicesIgnoreAction;
    }

    DevicesIgnoreAction() {
        super(1);
    }
}
