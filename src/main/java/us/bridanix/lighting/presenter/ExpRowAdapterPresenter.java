package us.bridanix.lighting.presenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ui.adapters.ExpRowAdapter;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.view.ExpandableRow;

/**
 * This class encapsulates the business logic when Expanding or Collapsing an {@link ExpandableRow}.
 * <p>
 * Rows with children are shown with expanding groups.
 *
 */
public final class ExpRowAdapterPresenter {
    private static final String TAG = ExpRowAdapterPresenter.class.getSimpleName();

    @NotNull
    private final ExpRowAdapter view;
    @Nullable
    private final Integer disabledColor;
    @NotNull
    private List<ExpandableRow> rows;

    /**
     * Creates a new instance of the presenter for displaying {@link ExpandableRow} items.
     *
     * @param view  adapter that is notified of changes
     */
    public ExpRowAdapterPresenter(@NotNull ExpRowAdapter view) {
        super();
        this.view = view;
        this.disabledColor = AppResources.getColor(R.color.non_clickable);
        this.rows = new ArrayList<ExpandableRow>();
    }

    /**
     * Inserts the children of a row into the list, recursively including the children of
     * expanded children, and marks the row as expanded.
     *
     * @param child  {@link ExpandableRow} with children
     * @param offset  starting point to insert top level child items
     * @return  number of rows inserted
     */
    private synchronized int addExpandedRows(ExpandableRow child, int offset) {
        if (!child.hasChildren()) {
            return 0;
        } else {
            int index = 0;
            for (ExpandableRow subChild : child.getChildren()) {
                // Each child goes after everything already inserted, nested rows included, so the
                // list keeps depth-first order.
                int position = index + offset;
                rows.add(position, subChild);
                ++index;
                if (subChild.isExpanded()) {
                    // Nested rows start right after this child, and their count moves the next
                    // sibling past them. Example: offset 3, first child expanded with two
                    // children: child at 3, its children at 4 and 5, next sibling at 6.
                    position = position + 1;
                    index += addExpandedRows(subChild, position);
                }
            }
            if (!child.isExpanded()) {
                child.setExpanded(true);
            }
            // The count includes nested rows, matching the range that insertRows reports.
            return index;
        }
    }

    /**
     * Recursively adds the items in a list if they have children and they are expanded.
     *
     * @param flatKids  list of elements
     * @return  new list with expanded children
     */
    private List<ExpandableRow> flattenExpanded(List<? extends ExpandableRow> flatKids) {
        ArrayList<ExpandableRow> newList = new ArrayList<>();

        // Unlike addExpandedRows, this never changes expanded flags; only rows already expanded
        // contribute children.
        for (ExpandableRow child : flatKids) {
            newList.add(child);
            if (child.hasChildren() && child.isExpanded()) {
                newList.addAll(flattenExpanded(child.getChildren()));
            }
        }
        return newList;
    }

    /**
     * Recursively clears rows, and any children contained.
     *
     * @param kids   elements to recursively clear
     * @throws UnsupportedOperationException if the list is immutable
     */
    private synchronized <T extends ExpandableRow> void clearRows(List<T> kids) {
        // A null list is skipped.
        if (kids == null) return;
        Iterator<T> iterator = kids.iterator();
        while (iterator.hasNext()) {
            T element = iterator.next();
            // Each child's subtree is cleared before the element drops its children.
            clearRows(kotlin.collections.CollectionsKt.toMutableList(element.getChildren()));
            element.clearChildren();
            // Removal goes through the iterator so the loop can keep walking the same list.
            iterator.remove();
        }
    }

    /**
     * Removes expanded child rows from the list, returning the count of removed items.
     *
     * @param row  parent
     * @return  number of children that were removed
     */
    private synchronized int removeChildRows(ExpandableRow row, boolean updateParent) {
        if (!row.hasChildren()) {
            return 0;
        } else {
            List<ExpandableRow> children = row.getChildren();
            // Direct children are always counted; descendants are counted only under children that
            // were expanded.
            int size = children.size();
            rows.removeAll(children);
            for (ExpandableRow subChild : children) {
                if (subChild.isExpanded()) {
                    // The child's flag is cleared here, so the recursive call passes false and
                    // leaves it alone.
                    subChild.setExpanded(false);
                    size += removeChildRows(subChild, false);
                }
            }
            // Only the top-level call clears the parent's own flag.
            if (updateParent) {
                row.setExpanded(false);
            }
            return size;
        }
    }

    /**
     * Inserts the children of a row into the list and notifies the view.
     *
     * @param row  {@link ExpandableRow} with children
     * @param pos   position in list where the elements were added
     */
    private void insertRows(ExpandableRow row, int pos) {
        int size = addExpandedRows(row, pos);
        // pos is the index right after the parent, so the inserted block is pos to pos + size - 1.
        this.view.notifyItemRangeInserted(pos, size);
    }

    /**
     * Removes rows from the list.
     *
     * @param row  {@link ExpandableRow} with children
     * @param pos   position in list where the elements are located
     */
    private void collapseRow(ExpandableRow row, int pos) {
        int size = removeChildRows(row, true);
        // Reported as one block starting right after the parent, where insertRows placed the
        // children.
        this.view.notifyItemRangeRemoved(pos, size);
    }

    /** Expands or collapses the row at the given index.
     *
     * @param index int location of {@link ExpandableRow} in underlying list
     * @return null if index out of bounds, true if the row was expanded, false if it was
     * collapsed
     */
    public Boolean toggleRow(int index) {
        // Only the upper bound is checked; a negative index reaches rows.get.
        if (index >= rows.size()) {
            Logger.error(TAG, "index (" + index + ") exceeds number of values (" + rows.size() + ") in List.");
            return null;
        } else {
            ExpandableRow row = rows.get(index);
            // indexOf returns the first equal row, so with equal duplicates pos can differ from
            // index + 1.
            int pos = rows.indexOf(row) + 1;
            boolean consumed = false;
            if (row.hasChildren()) {
                if (!row.isExpanded()) {
                    consumed = true;
                    insertRows(row, pos);
                }
            }

            // Childless rows and already expanded rows take this path; for a childless row it
            // removes nothing and reports an empty range.
            if (!consumed) {
                collapseRow(row, pos);
            }

            // True only when rows were inserted.
            return consumed;
        }
    }

    /**
     * Clears list elements by calling {@link ExpandableRow#clearChildren()} on each element.
     */
    public void clearAllRows() {
        clearRows(this.rows);
    }

    /**
     * Returns the current time, or null if the given time is less than 500 ms ago.
     *
     * @param tag usually the last clicked time in milliseconds
     * @return null if there is an object and it was clicked too recently
     */
    public Long getClickTimestamp(Object tag) {
        // tag must be a Long or null; any other type throws ClassCastException. Example: tag 1000
        // at time 1400 gives null, at time 1600 gives the current time.
        if (tag != null && System.currentTimeMillis() - (Long) tag < 500) {
            return null;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * @param position  index in underlying list for {@link ExpandableRow}
     * @return  {@link ExpandableRow#hashCode()} of the row at that position
     */
    public int getRowId(int position) {
        // The id is the row's hash code, so two rows with equal hash codes share an id.
        ExpandableRow element = this.rows.get(position);
        return element.hashCode();
    }

    @Nullable
    public final Integer getDisabledColor() {
        return this.disabledColor;
    }

    @NotNull
    public final List<ExpandableRow> getRows() {
        return this.rows;
    }

    @NotNull
    public final ExpRowAdapter getView() {
        return this.view;
    }

    /**
     * Returns true if row is not hidden.
     *
     * @param row  row to check
     * @return  true if {@link ExpandableRow#isVisible()} returns true
     */
    public final boolean isRowEnabled(@NotNull ExpandableRow row) {
        return row.isVisible();
    }

    public final void notifyRefresh() {
        this.view.notifyDataSetChanged();
    }

    /**
     * Finds the row whose hash code equals the given id.
     *
     * @param rowId  id as returned by {@link #getRowId(int)}
     * @return  the matching row, or null if there is none
     */
    @Nullable
    public final ExpandableRow findRowById(int rowId) {
        ExpandableRow resultRow = null;
        Iterator<ExpandableRow> iterator = this.rows.iterator();
        // The first row with a matching hash code wins.
        while (iterator.hasNext()) {
            ExpandableRow row = iterator.next();
            if (row.hashCode() == rowId) {
                resultRow = row;
                break;
            }
        }
        return resultRow;
    }

    /**
     * The adapter should use an instance of {@link ExpandableRow} with children to provide
     * expandable rows.
     *
     * @param rows  new rows to replace the underlying list
     */
    public final synchronized <T extends ExpandableRow> ExpRowAdapter replaceRows(List<? extends T> rows) {
        // Each new row takes the expanded state of the old row with the same text.
        for (ExpandableRow row : this.rows) {
            Iterator<? extends T> candidates = rows.iterator();
            T result = null;

            while (candidates.hasNext()) {
                T it = candidates.next();
                if (Intrinsics.areEqual(it.getText(), row.getText())) {
                    result = it;
                    break;
                }
            }

            if (result != null) {
                result.setExpanded(row.isExpanded());
            }
        }

        // Old rows lose their subtrees before the list is replaced.
        clearRows(this.rows);
        this.rows.clear();
        // Holds the given rows plus the descendants of expanded rows in depth-first order. Nothing
        // is notified here; the adapter is returned to the caller.
        this.rows = flattenExpanded(rows);
        return view;
    }
}
