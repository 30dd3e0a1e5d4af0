/*
 * Loads the icon font from the app's assets once, keeps it in a static field and applies it to
 * text views.
 */
package us.bridanix.lighting.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class IconFont {

    private static Typeface iconTypeface;

    public static final Typeface getIconTypeface(Context context) {
        // Only the first call reads the asset, so the context passed on later calls is ignored and
        // the same Typeface instance is returned.
        if (iconTypeface == null) {
            AssetManager assets;
            if (context == null) {
                assets = null;
            } else {
                assets = context.getAssets();
            }
            Typeface createFromAsset = Typeface.createFromAsset(assets, "fonts/BridanixIcons.ttf");
            Intrinsics.checkExpressionValueIsNotNull(createFromAsset, "Typeface.createFromAsset\u2026\"fonts/BridanixIcons.ttf\")");
            iconTypeface = createFromAsset;
        }
        Typeface typeface = iconTypeface;
        if (typeface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sIconFont");
        }
        return typeface;
    }

    public static final void applyIconFont(TextView textView) {
        Typeface typeface = textView != null ? textView.getTypeface() : null;
        Typeface iconFont = getIconTypeface(textView != null ? textView.getContext() : null);
        // The reference comparison works because the cached instance is shared, so views that
        // already use it are left untouched.
        if (typeface != iconFont && textView != null) {
            textView.setTypeface(iconFont);
        }
    }
}
