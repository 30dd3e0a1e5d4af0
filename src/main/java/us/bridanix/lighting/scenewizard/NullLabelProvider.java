/*
 * String supplier that always returns null. SceneScheduleBinder installs it as the default label
 * supplier behind the end presenter's message.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullLabelProvider extends Lambda<String> implements Function0<String> {
    public static final NullLabelProvider INSTANCE = new NullLabelProvider();

    NullLabelProvider() {
        super(0);
    }

    public final String invoke() {
        return null;
    }
}
