/*
 * Zero-argument function that always returns null. LightingFragmentPager uses its single instance
 * as the default add-button supplier.
 */
package us.bridanix.lighting.ui.adapters;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NullAddButtonProvider extends Lambda implements Function0 {

    public static final NullAddButtonProvider INSTANCE = new NullAddButtonProvider();

    NullAddButtonProvider() {
        super(0);
    }

    @Override
    public final Void invoke() {
        return null;
    }
}
