/*
 * An adapter that always reports zero rows, so a list bound to it shows nothing; the shared
 * companion instance exposes the static log tag through its own getter.
 */
package us.bridanix.lighting.ui.widgets.rows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RowAdapter extends BaseAdapter {

    public static final Companion companion = new Companion(null);

    private static final String TAG = "RowAdapter";

    /**
     * Obtain class TAG
     *
     * @return String TAG value
     */
    public static final String getTAG() {
        return RowAdapter.TAG;
    }

    // The adapter holds no rows of its own.
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so position 3 gets id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view passed in is handed back unchanged, so this may return null.
        return convertView;
    }

    /**
     * Companion object
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is ignored; this public constructor only delegates to the private
         * one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTAG() {
            return RowAdapter.getTAG();
        }
    }
}
