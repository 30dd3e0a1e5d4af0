/*
 * Default edit callback for ActionSelectionPresenter: invoking it does nothing and returns Unit,
 * so runEditCallback in REVIEW mode has no effect until setEditCallback.
 */
package us.bridanix.lighting.scenewizard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        super(0);
    }

    @Override
    public Unit invoke() {
        invokeNoOp();
        return Unit.INSTANCE;
    }

    public final void invokeNoOp() {
    }
}
