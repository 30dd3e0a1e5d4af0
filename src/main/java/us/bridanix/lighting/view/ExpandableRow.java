/*
 * Base node of a tree of expandable RecyclerView rows. Each row holds its children (addChild also
 * sets the child's parent link), an expanded flag, a normal and an optional expanded layout id,
 * and a click listener. bind pushes this state into a RowViewHolder, which shows or hides the
 * chevron, colours the divider by expansion and rotates the chevron. The chevron's last angle is
 * stored on the row in rotation. The inner holder uses it as the start of the next animation.
 * Subclasses supply layoutId and createHolder, and may override the expanded layout and refresh
 * hooks.
 */
package us.bridanix.lighting.view;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import us.bridanix.ambient.R;
import us.bridanix.lighting.util.Logger;

public abstract class ExpandableRow implements Refreshable {
    private static final String TAG;
    /**
     * Optional. When set, it makes the chevron visible even for rows without children, and it
     * receives clicks forwarded from onToggle.
     */
    private ClickListener clickListener;
    /**
     * Set on the child by addChild; a row added to two parents keeps only the last one.
     */
    private ExpandableRow parentRow;
    private boolean expanded;
    /**
     * Last chevron angle in degrees, written by holders this row created and read as the starting
     * angle of their next animation.
     */
    private float rotation;
    private String text;
    private final ArrayList<ExpandableRow> children = new ArrayList<>();
    /**
     * layoutId() and defaultExpandedViewId() run during construction, before subclass fields are
     * set, so overrides must not rely on subclass instance state.
     */
    private int viewId = layoutId();
    /**
     * A value of 0 means there is no separate expanded layout; see getViewId.
     */
    private int expandedViewId = defaultExpandedViewId();
    private boolean visible = true;

    /**
     * Refreshable entry point that delegates to onRefresh, which does nothing unless a subclass
     * overrides it.
     */
    @Override
    public void refresh() {
        onRefresh();
    }

    /**
     * Returns this parent rather than the child, so calls chain as parent.addChild(a).addChild(b).
     * Duplicates are not checked.
     */
    public final ExpandableRow addChild(ExpandableRow newRow) {
        Intrinsics.checkParameterIsNotNull(newRow, "newRow");
        this.children.add(newRow);
        newRow.parentRow = (ExpandableRow)this;
        return this;
    }

    /**
     * A null holder is logged and otherwise ignored. Rows with children point the chevron to 90
     * degrees when expanded and 270 when collapsed, with animation. Leaf rows are set to 180
     * without animation.
     */
    public void bind(ExpandableRow.RowViewHolder holder) {
        if (holder == null) {
            Logger.error(TAG, "Error - bind from invalid holder");
        } else {
            holder.setChevronVisible(this.hasChildren() || this.clickListener != null);
            holder.setDividerColor(this.expanded);

            if (this.hasChildren()) {
                holder.animateChevron((float)(this.expanded ? 90 : 270), true);
            } else {
                holder.animateChevron((float)180, false);
            }
        }

    }

    public void onRecycle() {
    }

    public void deviceUpdating(boolean updating, Boolean animate) {
    }

    /**
     * Bit 2 of mask resets animate to null before forwarding. A non-null handler throws
     * UnsupportedOperationException.
     */
    public static void deviceUpdating$default(ExpandableRow row, boolean updating, Boolean animate, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deviceUpdating");
        } else {
            if ((mask & 2) != 0) {
                animate = (Boolean)null;
            }

            row.deviceUpdating(updating, animate);
        }
    }

    public abstract RowViewHolder createHolder(View v);

    protected abstract int layoutId();

    /**
     * Returns the backing list itself, so changes made through it change this row's children.
     */
    public final List<ExpandableRow> getChildren() {
        return (List<ExpandableRow>)this.children;
    }

    public String getText() {
        return text;
    }

    public final int getViewId() {
        // With viewId 5 and expandedViewId 7, an expanded row reports 7 and a collapsed one
        // reports 5. With expandedViewId 0 it always reports 5.
        return this.expanded && this.expandedViewId != 0 ? this.expandedViewId : this.viewId;
    }

    public final void clearChildren() {
        this.children.clear();
    }

    public final boolean hasChildren() {
        return this.children.size() != 0;
    }

    protected int defaultExpandedViewId() {
        return 0;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    /**
     * The checked value is not passed on; the listener receives this row.
     */
    public void onToggle(boolean checked) {
        notifyClick(this);
    }

    public void onRefresh() {
    }

    public final ExpandableRow setClickListener(ClickListener clickHandler) {
        Intrinsics.checkParameterIsNotNull(clickHandler, "clickHandler");
        this.clickListener = clickHandler;
        return this;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * This base version changes only the flag; the holder shows the new state on the next bind.
     */
    public ExpandableRow setExpanded(boolean status) {
        expanded = status;
        return (ExpandableRow)this;
    }

    public final ExpandableRow setViewIdAndVisible(int id, boolean visible) {
        viewId = id;
        this.visible = visible;
        return (ExpandableRow)this;
    }

    /**
     * Bit 2 of mask restores visible to true, so mask 2 makes the row visible whatever argument
     * was passed.
     */
    public static ExpandableRow setViewIdAndVisible$default(ExpandableRow row, int id, boolean visible, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setViewId");
        } else {
            if ((mask & 2) != 0) {
                visible = true;
            }

            return row.setViewIdAndVisible(id, visible);
        }
    }

    /**
     * Writes whichever id getViewId currently returns, so the new id reads back at once. While the
     * row is collapsed, or has no expanded layout, viewId is the one changed.
     */
    public final void setViewIdValue(int id) {
        if (this.expanded && this.expandedViewId != 0) {
            this.expandedViewId = id;
        } else {
            this.viewId = id;
        }

    }

    private final void notifyClick(ExpandableRow source) {
        ClickListener handler = this.clickListener;
        if (handler != null) {
            handler.onClick(source);
        }

    }

    /**
     * Static accessors for the private rotation field.
     */
    public static final float getRotation$p(ExpandableRow row) {
        return row.rotation;
    }

    public static final void setRotation$p(ExpandableRow row, float rotation) {
        row.rotation = rotation;
    }

    static {
        String simpleName = ExpandableRow.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "ExpRow::class.java.simpleName");
        TAG = simpleName;

    }

    /**
     * Inner class: each holder reads and writes the rotation of the row that created it through
     * createHolder.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        private final View chevron;
        private final View divider;

        /**
         * Resets the view to the stored angle first so that rotationBy moves by a known delta.
         * From 270 to 90 it turns by -180 over 500 ms, or instantly when animate is false. The
         * target angle is stored at once, before the animation ends.
         */
        public final void animateChevron(float to, boolean animate) {
            View chevron = this.chevron;
            if (chevron != null) {
                chevron.setRotation(ExpandableRow.this.rotation);
                chevron.animate().rotationBy(to - ExpandableRow.this.rotation).setDuration(animate ? (long)500 : (long)0).start();
                ExpandableRow.this.rotation = to;
            }

        }

        public void onRecycle() {
        }

        public final void setDividerColor(boolean active) {
            View divider = this.divider;
            if (divider != null) {
                int color;
                if (active) {
                    Resources resources = divider.getResources();
                    color = resources.getColor(R.color.list_separator_expanded);
                } else {
                    Resources resources = divider.getResources();
                    color = resources.getColor(R.color.list_separator);
                }

                divider.setBackgroundColor(color);
            }

        }

        public final void setChevronVisible(boolean visible) {
            View chevron = this.chevron;
            if (chevron != null) {
                chevron.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

        }

        /**
         * Hides with INVISIBLE, which keeps the divider's space, whereas setChevronVisible uses
         * GONE, which frees it.
         */
        public void setDividerVisible(boolean visible) {
            View divider = this.divider;
            if (divider != null) {
                divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

        }

        /**
         * Either view may be missing from the layout and stay null, in which case every helper
         * above does nothing.
         */
        public RowViewHolder(View parentView) {
            super(parentView);
            Intrinsics.checkParameterIsNotNull(parentView, "parentView");
            this.chevron = parentView.findViewById(R.id.chevron);
            this.divider = parentView.findViewById(R.id.divider);
        }
    }

    public interface ClickListener {
        void onClick(ExpandableRow row);
    }
}
