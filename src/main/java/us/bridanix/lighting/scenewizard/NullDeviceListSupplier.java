/*
 * Default devices source for ActionSelectionPresenter; it returns null, so isActionAllowed finds
 * no dimmer and refresh hides the options until setDevicesSource supplies a list.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.SceneDeviceViewModel;

final class NullDeviceListSupplier extends Lambda<List<SceneDeviceViewModel>> implements Function0<List<SceneDeviceViewModel>> {
    public static final NullDeviceListSupplier INSTANCE = new NullDeviceListSupplier();

    NullDeviceListSupplier() {
        super(0);
    }

    @Override
    public final List<SceneDeviceViewModel> invoke() {
        return null;
    }
}
