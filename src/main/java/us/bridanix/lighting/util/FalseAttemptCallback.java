/*
 * Singleton Function1 that ignores the attempt number and returns false; deleteScene uses it only
 * to fill the attempt holder before it stores the real delete attempt there.
 */
package us.bridanix.lighting.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FalseAttemptCallback extends Lambda implements Function1 {
    public static final FalseAttemptCallback INSTANCE = new FalseAttemptCallback();

    FalseAttemptCallback() {
        super(1);
    }

    public final boolean returnFalse(int attemptNumber) {
        return false;
    }

    public Object invoke(Object p1) {
        return this.returnFalse(((Number) p1).intValue());
    }
}
