/*
 * Base for rows that show a fixed title with a help icon and a value that depends on the device.
 * SubitemHolder fills the title and help from the row's final fields when it is created. Every
 * bind goes straight to showDevice, which subclasses override to compute the value and pass it to
 * setValue. Calling showDevice on SubitemHolder itself throws NullPointerException, so a subclass
 * must supply it.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.view.View;
import android.widget.TextView;

import us.bridanix.ambient.R;
import us.bridanix.lighting.util.UiHelper;
import us.bridanix.lighting.view.Device;

/**
 * Manage layout and view updates for a table row entry representing a single device
 */
public class ExpRowSubitem extends ExpRowResItem {

    public class SubitemHolder extends ExpRowResItemViewHolder {

        private final TextView valueView;

        public SubitemHolder(View parentView) {
            super(parentView);

            // Hands the views to the base holder so getLabelView and getFontIconView return them.
            setLabelView(parentView.findViewById(R.id.label));
            setFontIconView(parentView.findViewById(R.id.icon));
            valueView = parentView.findViewById(R.id.value);

            if (getLabelView() != null) {
                getLabelView().setText(labelTitle);
            }
            UiHelper.bindHelpLabel(getLabelView(), getFontIconView(), labelHelp);
        }

        @Override
        public void bindDevice(Device device) {
            // No base binding happens here; subclasses fill the row entirely in showDevice.
            showDevice(device);
        }

        @Override
        public void showDevice(Device device) {
            // Implemented by subclasses
            throw null;
        }

        public void setValue(String value, boolean isOnline) {
            // The color comes from the base holder's text color resource and is skipped when the
            // label view or its resources are missing.
            Integer textColor = (getLabelView() != null && getLabelView().getResources() != null) ?
                    getLabelView().getResources().getColor(getTextColorRes()) : null;
            if (getLabelView() != null) {
                getLabelView().setEnabled(isOnline);
            }
            // The value view is used without a null check, so the layout must contain R.id.value.
            valueView.setText(value);
            valueView.setEnabled(isOnline);
            if (textColor != null) {
                if (getLabelView() != null) {
                    getLabelView().setTextColor(textColor);
                }
                valueView.setTextColor(textColor);
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.exprow_label_subitem;
    }

    /**
     * Final and set in the constructor, so both fields are ready when a holder is created.
     */
    private final String labelTitle;

    private final String labelHelp;

    //region Constructor

    public ExpRowSubitem(String labelTitle, String labelHelp, Device device) {
        super(device);
        this.labelTitle = labelTitle;
        this.labelHelp = labelHelp;
    }

    //endregion

}
