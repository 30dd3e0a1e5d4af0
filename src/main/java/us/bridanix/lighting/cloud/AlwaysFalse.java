/*
 * Singleton one-argument function that ignores its attempt number and always returns false;
 * AppConfigHelper.fetchConfig puts it in the shared reference first.
 */
package us.bridanix.lighting.cloud;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Placeholder fetch that reports failure; replaced before it is invoked
final class AlwaysFalse extends Lambda implements Function1 {
    public static final AlwaysFalse instance;

    static {
        instance = new AlwaysFalse();
    }

    AlwaysFalse() {
        super(1);
    }

    public final boolean returnFalse(int attempt) {
        return false;
    }

    @Override
    public Object invoke(Object attempt) {
        // A null or non-Number argument throws here.
        return this.returnFalse(((Number) attempt).intValue());
    }
}
