/*
 * Forwards each view holder that RecyclerView recycles to ExpandableRow.RowViewHolder.onRecycle,
 * so the row can release per-binding state. Other holder types are reported through Logger.wtf
 * before the cast.
 */
package us.bridanix.lighting.ui.widgets.expRows;

import android.support.v7.widget.RecyclerView;

import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.view.ExpandableRow;

final class RowRecycleListener implements android.support.v7.widget.RecyclerView.RecyclerListener {

    /**
     * The listener holds no state, so this single instance serves every ExpRowFragment's
     * RecyclerView.
     */
    public static final RowRecycleListener INSTANCE = new RowRecycleListener();

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if(!(holder instanceof ExpandableRow.RowViewHolder)) {
            Logger.wtf(ExpRowFragment.getTAG(), "ERROR - invalid type of view passed into the recycler.  Only ExpRows are supported");
        }

        ((ExpandableRow.RowViewHolder) holder).onRecycle();
    }
}
