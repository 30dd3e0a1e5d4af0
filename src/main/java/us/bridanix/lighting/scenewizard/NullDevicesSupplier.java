package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

/**
 * Default devices provider: it always returns null, which the presenter treats as having no
 * devices.
 *
 * Default devices supplier. Its null counts as non-empty, keeping the device frames shown.
 */
final class NullDevicesSupplier extends Lambda<List<SceneDeviceViewModel>> implements Function0<List<SceneDeviceViewModel>> {
    public static final NullDevicesSupplier INSTANCE;

    @Override
    public final List<SceneDeviceViewModel> invoke() {
        return null;
    }

    static {
        NullDevicesSupplier nullDevicesSupplier = new NullDevicesSupplier();
        INSTANCE = nullDevicesSupplier;
    }

    NullDevicesSupplier() {
        super(0);
    }
}
