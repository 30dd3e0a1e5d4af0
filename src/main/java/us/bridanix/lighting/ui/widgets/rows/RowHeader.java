/*
 * A row view that supplies the header layout resource, and whose constructors reject a null
 * context and, in the two-argument form, a null attribute set.
 */
package us.bridanix.lighting.ui.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.jvm.internal.Intrinsics;

import us.bridanix.ambient.R;

/**
 * Row laid out with the header layout
 */
public final class RowHeader extends RowLayout {

    public RowHeader(final Context context) {
        super(context);
        // The null check runs only after the parent constructor has already been given the
        // context.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public RowHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.row_header;
    }

}
