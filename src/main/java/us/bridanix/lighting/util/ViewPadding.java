/*
 * Sets a view's top and bottom padding to the same dimension resource while keeping its left and
 * right padding; a null view is ignored.
 */
package us.bridanix.lighting.util;

import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewPadding {
    public static final ViewPadding instance;
    private ViewPadding() {
    }
    static {
        instance = new ViewPadding();
    }
    public final void setVerticalPaddingRes(View view, int i) {
        if (view != null) {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            Context context = view.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "view.context");
            // getDimension gives pixels as a float and the cast truncates it, so 12.7 becomes 12.
            int dimension = (int) context.getResources().getDimension(i);
            view.setPadding(paddingLeft, dimension, paddingRight, dimension);
        }
    }
}
