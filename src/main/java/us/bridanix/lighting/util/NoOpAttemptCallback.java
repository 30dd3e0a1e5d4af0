/*
 * Singleton Function1 that ignores the attempt number and does nothing; createScene uses it only
 * to fill the attempt holder before the real create attempt replaces it.
 */
package us.bridanix.lighting.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoOpAttemptCallback extends Lambda implements Function1 {
    public static final NoOpAttemptCallback INSTANCE = new NoOpAttemptCallback();

    NoOpAttemptCallback() {
        super(1);
    }

    public final void noOpAttempt(int attemptNumber) {
    }

    public Object invoke(Object p1) {
        this.noOpAttempt(((Number) p1).intValue());
        return Unit.INSTANCE;
    }
}
