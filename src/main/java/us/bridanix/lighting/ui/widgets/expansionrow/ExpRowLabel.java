/*
 * Shows a label with an optional help icon, an optional value and a divider. The row keeps the
 * texts in fields, and bind copies them onto a LabelHolder and remembers that holder, so a later
 * setLabel updates the screen at once. setValue only stores the text, so a new value appears at
 * the next bind. Views missing from the layout are tolerated because each holder setter checks its
 * view for null.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import us.bridanix.ambient.R;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.UiHelper;
import us.bridanix.lighting.view.ExpandableRow;

/**
 * Manage layout and view updates for a table row entry showing a label, an optional help icon and a value
 */
public class ExpRowLabel extends ExpandableRow {

    private final static String TAG = ExpRowLabel.class.getSimpleName();

    /**
     * Set in bind, not in createHolder, so a setLabel call before the first bind only stores the
     * text.
     */
    private LabelHolder holder;

    private String label;
    private String value;
    private String icon;
    /**
     * Only the two-argument constructor changes this; the others keep true.
     */
    private boolean showDivider = true;

    public ExpRowLabel(String mLabel, boolean showDivider) {
        this.label = mLabel;
        this.showDivider = showDivider;
    }

    /**
     * Value and icon stay null; showDivider keeps its default of true.
     */
    public ExpRowLabel(String mLabel) {
        this(mLabel, null, null);
    }

    /**
     * The icon stays null; showDivider keeps its default of true.
     */
    public ExpRowLabel(String mLabel, String value) {
        this(mLabel, value, null);
    }

    public ExpRowLabel(String mLabel, String value, String mIcon) {
        label = mLabel;
        this.value = value;
        icon = mIcon;
    }

    public void setLabel(String label) {
        this.label = label;
        if (holder != null) {
            holder.setLabelText(label);
        }
    }

    public void setValue(String value) {
        // Not pushed to the holder; the new value is shown at the next bind.
        this.value = value;
    }

    @Override
    public void bind(RowViewHolder viewHolder) {
        super.bind(viewHolder);
        if (viewHolder instanceof LabelHolder) {
            holder = (LabelHolder) viewHolder;
            // A null label is shown as an empty string, and the holder's setValue likewise turns a
            // null value into an empty string.
            holder.setLabelText(label != null ? label : "");
            holder.setIcon(icon);
            holder.setValue(value);
            holder.showDivider(showDivider);
        } else {
            Logger.error(TAG, "Error - bind from invalid holder");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.exprow_label;
    }

    @Override
    public RowViewHolder createHolder(View parentView) {
        return new LabelHolder(parentView);
    }

    private final class LabelHolder extends RowViewHolder {

        private final TextView labelView;

        private final TextView iconView;


        private final TextView valueView;

        private final View dividerView;

        public LabelHolder(View parentView) {
            super(parentView);

            labelView = parentView.findViewById(R.id.label);
            iconView = parentView.findViewById(R.id.icon);
            valueView = parentView.findViewById(R.id.value);
            dividerView = parentView.findViewById(R.id.divider);
        }

        public void setIcon(String icon) {
            if (labelView != null && iconView != null) {
                // Needs both the label and the icon view, since the helper binds the help icon
                // together with the label.
                UiHelper.bindHelpLabel(labelView, iconView, icon);
            }
        }

        public <LabelType> void setLabelText(LabelType label) {
            if (labelView != null) {
                UiHelper.setLabelText(labelView, label);
            }
        }

        public <LabelType> void setValue(LabelType value) {
            if (valueView != null) {
                UiHelper.setLabelText(valueView, value != null ? value : "");
            }
        }

        public void showDivider(boolean visible) {
            // Only hides the divider, using INVISIBLE so it still takes its space; passing true
            // leaves the view as it is.
            if (dividerView != null && !visible) {
                dividerView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
