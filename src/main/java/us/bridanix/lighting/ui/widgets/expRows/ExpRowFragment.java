/*
 * A base fragment that lists ExpandableRow items in a vertical RecyclerView. Subclasses supply the
 * rows through getRows and the layout through getLayoutId. onCreateView creates the rowManager
 * presenter that the other methods go through. onStart reloads the rows and registers a local
 * broadcast receiver, and onStop clears the rows and unregisters it. Broadcasts then drive the
 * rows: deviceUpdating marks every row as updating, deviceUpdated settles one row matched by
 * module id, and tabSelected rebuilds the list.
 */
package us.bridanix.lighting.ui.widgets.expRows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.presenter.ExpRowAdapterPresenter;
import us.bridanix.lighting.ui.ToolbarFragment;
import us.bridanix.lighting.ui.adapters.ExpRowAdapter;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.view.ExpandableRow;

public abstract class ExpRowFragment extends ToolbarFragment {

    /**
     * Set once in the static initializer from the class's simple name. RowRecycleListener also
     * reads it through getTAG.
     */
    private static final String TAG;
    /**
     * Null until onCreateView runs, and every user checks for null, so calls made before the view
     * exists do nothing.
     */
    private ExpRowAdapterPresenter rowManager;
    private HashMap rowCache;

    /**
     * Called on each reload and expected to return a fresh list in display order.
     */
    protected abstract List<ExpandableRow> getRows();

    /**
     * The layout must contain a RecyclerView with id recyclerview, which onCreateView casts and
     * uses without a null check.
     */
    protected abstract int getLayoutId();

    /**
     * Only the first row whose text equals moduleId is updated. Equality is null-safe, so a null
     * moduleId matches a row with null text, and no match leaves all rows unchanged.
     */
    private final void updateRowPower(String moduleId, boolean powerState) {
        ExpRowAdapterPresenter manager = this.rowManager;
        if(manager != null) {
            Iterable rows = manager.getRows();
            if(rows != null) {
                // first row whose text equals the module id, or null
                Iterator iteratorRow = rows.iterator();
                Object match;
                do {
                    if(!iteratorRow.hasNext()) {
                        match = null;
                        break;
                    }
                    match = iteratorRow.next();
                } while(!Intrinsics.areEqual(((ExpandableRow) match).getText(), moduleId));
                ExpandableRow row = (ExpandableRow) match;
                if(row != null) {
                    // Passing false ends the row's updating state, and powerState is the value
                    // reported in the broadcast.
                    row.deviceUpdating(false, powerState);
                }
            }
        }
    }

    private final void setAllRowsUpdating() {
        List<ExpandableRow> rows;
        ExpRowAdapterPresenter manager = this.rowManager;
        // A missing presenter or row list is treated as empty, so the loop below runs zero times.
        if(manager == null || (rows = manager.getRows()) == null) {
            rows = new ArrayList<>();
        }

        Iterator iteratorRow = rows.iterator();

        while(iteratorRow.hasNext()) {
            ExpandableRow row = (ExpandableRow) iteratorRow.next();
            // power state argument left at its default value
            ExpandableRow.deviceUpdating$default(row, true, null, 2, null);
        }
    }

    @Override
    public void onResumeTasks() {
        if(this.rowCache != null) {
            this.rowCache.clear();
        }
    }

    /**
     * Reloads rows when the view exists and starts listening for broadcasts; onStop stops listening.
     */
    @Override
    public void onStart() {
        super.onStart();
        // rowManager is null only if no view was created, and then there is nothing to reload.
        if(this.rowManager != null) {
            this.reloadRows();
        }
        // Subclasses that override onBroadcastReceived see all five actions, while the base switch
        // acts only on deviceUpdated, tabSelected and deviceUpdating.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ocfDeviceListUpdated");
        intentFilter.addAction("ocgDeviceListRefreshing");
        intentFilter.addAction("tabSelected");
        intentFilter.addAction("deviceUpdating");
        intentFilter.addAction("deviceUpdated");
        // This registers on the application context's LocalBroadcastManager, the same instance
        // onStop unregisters from. Each onStart must be paired with an onStop.
        LocalBroadcastManager.getInstance(Application.Companion.getContext()).registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        ExpRowAdapterPresenter manager = this.rowManager;
        if(manager != null) {
            // Rows are dropped on onStop and rebuilt by reloadRows on the next onStart.
            manager.clearAllRows();
        }

        // Unregistering here stops broadcasts from reaching the fragment while it is stopped and
        // its rows are cleared.
        LocalBroadcastManager.getInstance(Application.Companion.getContext()).unregisterReceiver(this.receiver);
    }

    /**
     * This switch matches the action's hashCode first and then confirms it with equals, so another
     * string with the same hash does nothing. Unknown actions are ignored, and a missing
     * powerState extra reads as false.
     */
    protected void onBroadcastReceived(Intent intent) {
        String action = intent != null?intent.getAction():null;
        Logger.verbose(TAG, "Broadcast received for action " + (intent != null?intent.getAction():null));
        if(intent != null) {
            action = intent.getAction();
            if(action != null) {
                switch(action.hashCode()) {
                    case -1352946299:
                        if(action.equals("deviceUpdated")) {
                            String moduleId = intent.getStringExtra("moduleId");
                            this.updateRowPower(moduleId, intent.getBooleanExtra("powerState", false));
                        }
                        break;
                    case 344437072:
                        // For a hash match that isn't "tabSelected", returning here has the same
                        // effect as breaking out of the switch.
                        if(!action.equals("tabSelected")) {
                            return;
                        }

                        // A tab switch reloads the rows.
                        this.reloadRows();
                        break;
                    case 1008341948:
                        if(action.equals("deviceUpdating")) {
                            this.setAllRowsUpdating();
                        }
                }
            }
        }

    }

    /**
     * Intents with a null action are dropped here, so the null checks in onBroadcastReceived only
     * matter when a subclass calls it directly.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                ExpRowFragment.this.onBroadcastReceived(intent);
            }

        }
    };

    /**
     * The rows are built on the calling thread; the swap and the refresh notification are posted
     * to the UI thread together, so no layout sees the adapter changed unannounced.
     */
    protected final void reloadRows() {
        // getRows runs on the caller's thread, not inside the posted task.
        List<ExpandableRow> rows = this.getRows();
        // The presenter is captured now, but reload reads the field again before notifying. If
        // onCreateView replaced it in between, the old presenter gets the rows and the new one
        // gets the refresh.
        ExpRowAdapterPresenter manager = this.rowManager;

        // refreshes the presenter on the UI thread
        class ReloadTask extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                this.reload();
                return Unit.INSTANCE;
            }

            public final void reload() {
                if(manager != null) {
                    manager.replaceRows(rows);
                }
                ExpRowAdapterPresenter presenter = getRowManager(ExpRowFragment.this);
                if(presenter != null) {
                    presenter.notifyRefresh();
                }

            }

            ReloadTask() {
                super(0);
            }
        }

        ReloadTask task = new ReloadTask();
        // The task goes to ThreadHelper, and reloadRows does not wait for it to run.
        ThreadHelper.runOnUiThread(task);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the rows are rebuilt through getRows.
        if(this.rowManager != null) {
            Logger.debug(TAG, "Reset rows");
            this.reloadRows();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the inflated root's layout_* attributes are not resolved against the
        // container.
        View v = inflater.inflate(this.getLayoutId(), (ViewGroup)null);
        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal top-to-bottom
        // order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each view creation makes a new adapter, but only its presenter is kept, and the
        // RecyclerView gets its adapter back through manager.getView().
        this.rowManager = (new ExpRowAdapter()).getRowManager();
        ExpRowAdapterPresenter manager = this.rowManager;
        recyclerView.setAdapter(manager != null?manager.getView():null);
        recyclerView.setRecyclerListener(RowRecycleListener.INSTANCE);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rowCache is cleared when the view goes away, while rowManager keeps its last presenter
        // until onCreateView replaces it.
        this.onResumeTasks();
    }

    /**
     * A static accessor that ReloadTask uses to read the current presenter at run time instead of
     * the captured one.
     */
    public static final ExpRowAdapterPresenter getRowManager(ExpRowFragment fragment) {
        return fragment.rowManager;
    }

    public static final String getTAG() {
        return TAG;
    }

    static {
        String simpleName = ExpRowFragment.class.getSimpleName();
        TAG = simpleName;
    }
}
