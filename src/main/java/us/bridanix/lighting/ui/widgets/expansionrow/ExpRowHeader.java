package us.bridanix.lighting.ui.widgets.expansionrow;

import us.bridanix.ambient.R;

/**
 * Identifies and label a group of expandable content
 */
public final class ExpRowHeader extends ExpRowLabel {

    public ExpRowHeader(String mLabel, boolean showDivider) {
        super(mLabel, showDivider);
    }

    /**
     * Same behaviour as the label row, with the header layout.
     */
    @Override
    protected int layoutId() {
        return R.layout.exprow_header;
    }
}
