/*
 * Singleton Kotlin function object that maps a scene device view model to its name. The presenter
 * passes it to joinToString to build the comma-separated list of device names.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneDeviceViewModel;

final class DeviceNameMapper extends Lambda<String> implements Function1<SceneDeviceViewModel, String> {
    public static final DeviceNameMapper INSTANCE;

    @Override
    public final String invoke(SceneDeviceViewModel it) {
        // Throws on a null element, so every item in the joined list must be non-null.
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getName();
    }

    static {
        DeviceNameMapper deviceNameMapper = new DeviceNameMapper();
        INSTANCE = deviceNameMapper;
    }

    DeviceNameMapper() {
        super(1);
    }
}
