/*
 * A row view that supplies the label layout resource; both constructors reject a null context, and
 * the two-argument one also rejects null attributes.
 */
package us.bridanix.lighting.ui.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.jvm.internal.Intrinsics;

import us.bridanix.ambient.R;

/**
 * Row laid out with the label layout
 */
public final class RowLabel extends RowLayout {

    public RowLabel(final Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public RowLabel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // These checks run only after the parent constructor has already received both arguments.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.row_label;
    }

}
