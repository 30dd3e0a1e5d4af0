package us.bridanix.lighting.ui.widgets.rows;

import android.widget.BaseAdapter;

import d.s.b.DefaultConstructorMarker;

public final class RowAdapter extends BaseAdapter {

    /**
     * Shared instance; the marker value is unused, so null is passed.
     */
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

    /**
     * Companion object
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker only gives this constructor a distinct signature; its value is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTAG() {
            return RowAdapter.getTAG();
        }
    }
}
