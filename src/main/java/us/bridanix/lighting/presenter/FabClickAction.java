package us.bridanix.lighting.presenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import us.bridanix.lighting.util.NetworkHelper;

/**
 * Checks the internet connection when the floating action button is clicked.
 */
final class FabClickAction extends Lambda<Unit> implements Function0<Unit> {
    public static final FabClickAction INSTANCE = new FabClickAction();

    FabClickAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        // The returned status is not used here.
        NetworkHelper.isInternetAvailable();
        return Unit.INSTANCE;
    }

}
