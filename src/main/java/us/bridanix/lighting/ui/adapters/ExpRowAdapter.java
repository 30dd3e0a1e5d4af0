/*
 * Serves expandable rows to a RecyclerView from a presenter that the adapter creates with itself
 * as argument. Each row's id and enabled state are packed into a long key, and the key's index in
 * viewTypeKeys becomes the view type. onCreateViewHolder decodes that key to find a sample row,
 * inflate its layout and grey out disabled text. onBindViewHolder binds the row and installs a
 * click handler that toggles the row through the presenter and refreshes it. The adapter's
 * overridden methods are synchronized on the adapter, so they also guard the shared key list.
 */
package us.bridanix.lighting.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import us.bridanix.ambient.R;
import us.bridanix.lighting.presenter.ExpRowAdapterPresenter;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.view.ExpandableRow;

public final class ExpRowAdapter extends RecyclerView.Adapter<ExpandableRow.RowViewHolder> {
  private static final String logTag;
  private final ExpRowAdapterPresenter rowManager;
  /**
   * The position in this list is the view type handed to RecyclerView. The shown code only appends
   * keys, so an index stays valid for the adapter's lifetime.
   */
  private final List<Long> viewTypeKeys = new ArrayList<>();

  private int viewTypeFor(int rowId, boolean enabled) {
    // The row id is shifted up one bit and the low bit holds the enabled flag, so id 5 enabled
    // gives 11 and id 5 disabled gives 10.
    Long key = Long.valueOf(((long) rowId << 1) | (enabled ? 1L : 0L));
    // This is a linear search, and an unseen key is appended. The first key ever seen therefore
    // gets view type 0, and the next new one gets 1.
    int index = viewTypeKeys.indexOf(key);
    if (index < 0) {
      viewTypeKeys.add(key);
      index = viewTypeKeys.size() - 1;
    }
    return index;
  }

  public final ExpRowAdapterPresenter getRowManager() {
    return rowManager;
  }

  @Override
  public synchronized int getItemCount() {
    List<ExpandableRow> rows_id = rowManager.getRows();
    return rows_id.size();
  }

  private final View inflateRow(ExpandableRow row, ViewGroup parent) {
    View lRow_id = LayoutInflater.from(parent.getContext()).inflate(row.getViewId(), parent, false);
    Intrinsics.checkExpressionValueIsNotNull(lRow_id, "LayoutInflater.from(pare\u2026ow.viewId, parent, false)");
    return lRow_id;
  }

  private final void applyTextColor(int viewId_id, View view, Integer colorId) {
    if (colorId != null) {
      colorId.intValue();
      // If the inflated layout has no view with this id, the colour is skipped for it instead of
      // failing.
      View viewById = view.findViewById(viewId_id);
      if (viewById != null) {
        ((TextView) viewById).setTextColor(colorId.intValue());
      }
    }
  }

  @Override
  public synchronized int getItemViewType(int position) {
    // The view type maps to the row's id and enabled state, so onCreateViewHolder can find the row
    // again by it. Rows sharing an id and enabled state share one view type and one holder layout.
    ExpandableRow lRow_id = rowManager.getRows().get(position);
    return viewTypeFor(rowManager.getRowId(position), rowManager.isRowEnabled(lRow_id));
  }

  @Override
  public synchronized ExpandableRow.RowViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // viewType must be an index produced by viewTypeFor in this same adapter, or get throws
    // IndexOutOfBoundsException.
    long lKey_id = viewTypeKeys.get(viewType).longValue();
    boolean lEnabled_id = (lKey_id & 1L) != 0L;
    // This reverses the packing with an arithmetic shift. For example, key 11 gives enabled true
    // and row id 5.
    ExpandableRow lFoundRow_id = rowManager.findRowById((int) (lKey_id >> 1));
    if (lFoundRow_id == null) {
      Logger.error(logTag, "ERROR! - No row found that uses the viewType requested");
      
    }
    if (lFoundRow_id == null) {
      // The checked exception is thrown without being declared
      throw rethrow(new Exception("Cannot return null for onCreateViewHolder"));
    }
    final ExpandableRow lRow_id = lFoundRow_id;
    final View lContentView_id = inflateRow(lRow_id, parent);
    // Disabled colouring is applied only when the view is inflated. A holder reused later keeps
    // the colours it was created with, and is reused only for rows of the same enabled state.
    if (!lEnabled_id) {
      // When the presenter returns null, applyTextColor leaves all three views unchanged.
      Integer lGrayColor_id = rowManager.getDisabledColor();
      applyTextColor(R.id.label, lContentView_id, lGrayColor_id);
      applyTextColor(R.id.value, lContentView_id, lGrayColor_id);
      applyTextColor(R.id.status_icon, lContentView_id, lGrayColor_id);
    }
    // The row found by id builds the holder, and any row sharing that view type is later bound
    // into it.
    return lRow_id.createHolder(lContentView_id);
  }

  @Override
  public synchronized void onBindViewHolder(final ExpandableRow.RowViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    List<ExpandableRow> rows = rowManager.getRows();
    final ExpandableRow lRow_id = rows.get(position);
    // A new listener replaces the old one on every bind, so a recycled holder acts on the row
    // bound last rather than on the row it first showed.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        View itemView = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
        ExpRowAdapterPresenter rowManager2 = rowManager;
        View itemView2 = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView2, "holder.itemView");
        // The presenter is keyed by the view's current tag. When it returns null, the click does
        // nothing at all.
        Long lastClick_id = rowManager2.getClickTimestamp(itemView2.getTag());
        if (lastClick_id != null) {
          long lLastClick_id = lastClick_id.longValue();
          // The returned timestamp becomes the new tag, so the next click on this view passes it
          // back to the presenter.
          itemView.setTag(Long.valueOf(lLastClick_id));
          lRow_id.onToggle(true);
          // A non-null result makes notifyItemChanged run with a null payload, which asks for a
          // full rebind of this position.
          Boolean isButtonClick_id = rowManager.toggleRow(holder.getLayoutPosition());
          if (isButtonClick_id != null) {
            notifyItemChanged(holder.getAdapterPosition(), null);
          }
        }
      }
    });
    lRow_id.bind(holder);
  }

  /**
   * The unchecked cast to the type parameter lets a checked exception escape without a throws
   * clause. The RuntimeException return type lets callers write "throw rethrow(...)" so the
   * compiler sees the branch end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static {
    String simpleName = ExpRowAdapter.class.getSimpleName();
    Intrinsics.checkExpressionValueIsNotNull(simpleName, "ExpRowAdapter::class.java.simpleName");
    logTag = simpleName;
  }
  {
    // Instance initializers run in textual order, so viewTypeKeys already exists when the
    // presenter receives this.
    rowManager = new ExpRowAdapterPresenter(this);
  }
}
