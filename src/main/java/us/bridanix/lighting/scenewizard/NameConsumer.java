/*
 * A shared one-argument function object that casts its argument to String, ignores it and returns
 * Unit, giving a do-nothing name callback.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NameConsumer extends Lambda implements Function1 {
    public static final NameConsumer INSTANCE = new NameConsumer();

    public final void onNameChanged(String name) {
    }

    @Override
    public Object invoke(Object name){
        onNameChanged((String)name);
        return Unit.INSTANCE;
    }

    NameConsumer() {
        super(1);
    }
}
