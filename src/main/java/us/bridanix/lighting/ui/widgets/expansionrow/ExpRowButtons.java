/*
 * Shows a row of up to five font-icon buttons whose glyphs come from string resource ids, and
 * tapping one records that id and collapses the row. createHolder builds the ButtonsHolder, keeps
 * it in a field and applies the stored enabled flag. bind then fills the five views from the icons
 * array. The enabled flag lives on the row, so a setEnabled call made before any holder exists
 * still takes effect once one is created. The row refuses to expand through onToggle and only
 * passes collapse requests on.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import us.bridanix.ambient.R;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.view.ExpandableRow;

/**
 * Expandable row showing up to five font icon buttons
 */
public final class ExpRowButtons extends ExpandableRow {

    /**
     * The constructor replaces this array with its argument. bindIcons reads indexes 0 to 4, so a
     * shorter array throws ArrayIndexOutOfBoundsException at bind time, and a 0 entry hides that
     * slot.
     */
    private int[] icons = new int[5];

    // String resource of the last clicked icon
    private int selectedIndex;

    private boolean enabled = true;

    private ButtonsHolder holder;

    public ExpRowButtons(int[] icons) {
        this.icons = icons;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the flag for any holder that createHolder makes later, and pushes it to the current
     * holder if one exists.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (holder != null) {
            holder.setButtonsEnabled(enabled);
        }
    }

    @Override
    public void bind(RowViewHolder holder) {
        super.bind(holder);
        if (holder instanceof ButtonsHolder) {
            ((ButtonsHolder)holder).bindIcons();
        } else {
            Logger.error(TAG, "Error - bind from invalid holder");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.exprow_buttons;
    }

    @Override
    public RowViewHolder createHolder(View parentView) {
        // Kept in the field so setEnabled can reach the live views.
        holder = new ButtonsHolder(parentView);
        holder.setButtonsEnabled(enabled);
        return holder;
    }

    @Override
    public void onToggle(boolean expand) {
        // Expand requests are dropped, so this row can only be collapsed, which is what a button
        // tap triggers.
        if (expand) {
            return;
        }
        super.onToggle(false);
    }

    private final class ButtonsHolder extends RowViewHolder {

        private final TextView iconView1;
        private final TextView iconView2;
        private final TextView iconView3;
        private final TextView iconView4;
        private final TextView iconView5;

        public ButtonsHolder(View parentView) {
            super(parentView);
            iconView1 = parentView.findViewById(R.id.fontIcon1);
            iconView2 = parentView.findViewById(R.id.fontIcon2);
            iconView3 = parentView.findViewById(R.id.fontIcon3);
            iconView4 = parentView.findViewById(R.id.fontIcon4);
            iconView5 = parentView.findViewById(R.id.fontIcon5);
        }

        private void bindIcon(Context context, TextView iconView, int iconRes) {
            if (iconView == null) {
                return;
            }

            // A 0 id marks an empty slot: no text or listener is set and the view is hidden. For
            // example, icons {a, b, 0, 0, 0} shows two buttons.
            if (iconRes != 0) {
                iconView.setText(context.getString(iconRes));
                iconView.setOnClickListener(v -> {
                    // Stores the resource id rather than the slot position, so two slots holding
                    // the same id cannot be told apart.
                    selectedIndex = iconRes;
                    ExpRowButtons.this.onToggle(false);
                });
            }
            iconView.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        }

        public void setButtonsEnabled(boolean enabled) {
            // The loop runs inside ThreadHelper.runOnUiThread, and views not found in the layout
            // are null and skipped.
            ThreadHelper.runOnUiThread(() -> {
                List<TextView> fontIcons = Arrays.asList(iconView1, iconView2, iconView3, iconView4, iconView5);
                for (TextView icon : fontIcons) {
                    if (icon != null) {
                        icon.setEnabled(enabled);
                    }
                }
                return null;
            });
        }

        public void bindIcons() {
            bindIcon(itemView.getContext(), iconView1, icons[0]);
            bindIcon(itemView.getContext(), iconView2, icons[1]);
            bindIcon(itemView.getContext(), iconView3, icons[2]);
            bindIcon(itemView.getContext(), iconView4, icons[3]);
            bindIcon(itemView.getContext(), iconView5, icons[4]);
        }
    }

    private final static String TAG = ExpRowButtons.class.getSimpleName();
}
