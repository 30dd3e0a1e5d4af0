/*
 * A shared, stateless zero-argument function that answers true every time it is invoked.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrueProvider extends Lambda implements Function0 {
    public static final AlwaysTrueProvider INSTANCE;

    public final boolean isAllowed() {
        return true;
    }

    @Override
    public Object invoke() {
        return isAllowed();
    }

    AlwaysTrueProvider() {
        // Arity 0 tells the Kotlin Lambda base class that this function takes no arguments.
        super(0);
    }

    static {
        AlwaysTrueProvider reviewmode = new AlwaysTrueProvider();
        INSTANCE = reviewmode;
    }
}
