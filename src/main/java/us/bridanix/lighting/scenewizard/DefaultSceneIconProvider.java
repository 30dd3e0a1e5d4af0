/*
 * Zero-argument supplier that always yields SceneIcon.DEFAULT_SCENE. SceneIconPresenter starts
 * with it as its icon supplier, so getDefaultIcon returns that icon until setIconSupplier replaces
 * it.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import us.bridanix.lighting.model.SceneIcon;

final class DefaultSceneIconProvider extends Lambda<SceneIcon> implements Function0<SceneIcon> {
    public static final DefaultSceneIconProvider INSTANCE;

    @Override
    public final SceneIcon invoke() {
        return SceneIcon.DEFAULT_SCENE;
    }

    DefaultSceneIconProvider() {
        super(0);
    }

    static {
        DefaultSceneIconProvider reviewmode = new DefaultSceneIconProvider();
        INSTANCE = reviewmode;
    }
}
