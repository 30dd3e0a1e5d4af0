/*
 * A shared one-argument function object that casts its argument to SceneIcon, does nothing with it
 * and returns Unit, acting as a do-nothing icon callback.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.SceneIcon;

final class IconConsumer extends Lambda implements Function1 {
    public static final IconConsumer INSTANCE = new IconConsumer();

    public final void onIconSelected(SceneIcon icon) {
    }

    @Override
    public Object invoke(Object icon){
        onIconSelected((SceneIcon)icon);
        return Unit.INSTANCE;
    }

    IconConsumer() {
        super(1);
    }
}
