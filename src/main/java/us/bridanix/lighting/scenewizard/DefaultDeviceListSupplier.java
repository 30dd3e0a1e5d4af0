/*
 * Default device-list supplier for DeviceSelectionPresenter; it returns null, so populate selects
 * no rows, every state map is null, and included devices keep their fragment instances.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.model.SceneDeviceViewModel;

final class DefaultDeviceListSupplier extends Lambda<List<SceneDeviceViewModel>> implements Function0<List<SceneDeviceViewModel>> {
    public static final DefaultDeviceListSupplier INSTANCE = new DefaultDeviceListSupplier();

    DefaultDeviceListSupplier() {
        super(0);
    }

    @Override
    public final List<SceneDeviceViewModel> invoke() {
        return null;
    }
}
