/*
 * A ProgressBar that colours its indeterminate drawable from a ColorStateList read from styled
 * attributes. The constructors that take an AttributeSet read the list. Each drawable state
 * change, such as enabled or pressed, re-picks the colour for the new state and applies it as an
 * SRC_ATOP filter. The one-argument constructor reads no attributes, so that instance is never
 * tinted.
 */
package us.bridanix.lighting.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import us.bridanix.lighting.AttrIds;

public final class TintableIntermediateProgressBar extends ProgressBar {

    /**
     * Null when no tint attribute was given, and always null in the constructor-only case.
     */
    private ColorStateList tintList;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The superclass constructor can trigger a state change before readTintAttributes has run,
        // and this null check skips tinting then.
        if(this.tintList != null) {
            this.applyTint();
        }
    }

    private final void readTintAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Index 0 of AttrIds.ids is taken as the tint attribute. The TypedArray must be recycled
        // once the value is copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ids, defStyleAttr, 0);
        this.tintList = a.getColorStateList(0);
        a.recycle();
    }

    private final void applyTint() {
        // If no state in the list matches, getColorForState returns this default of 0.
        int tintColor = 0;
        ColorStateList colors = this.tintList;
        if(colors != null) {
            tintColor = colors.getColorForState(this.getDrawableState(), 0);
        }
        this.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    public TintableIntermediateProgressBar(Context context) {
        super(context);
    }

    public TintableIntermediateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readTintAttributes(context, attrs, 0);
    }

    public TintableIntermediateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readTintAttributes(context, attrs, defStyleAttr);
    }
}
