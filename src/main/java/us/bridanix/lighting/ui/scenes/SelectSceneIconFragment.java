/*
 * Shows the scene icons as a five-column grid and lets the user pick one. The fragment builds a
 * SceneIconPresenter with itself in the constructor. Once the view exists, the presenter refreshes
 * the view, and then the RecyclerView gets a SceneIconAdapter that reads the icons and the current
 * default icon from that presenter. A tap passes the chosen icon to the presenter's selectIcon.
 * refreshIconList, setTitle and applyPadding update the screen on request, and views are found
 * through an id cache that is cleared when the view is destroyed.
 */
package us.bridanix.lighting.ui.scenes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.scenewizard.SceneIconPresenter;
import us.bridanix.lighting.model.SceneIcon;
import us.bridanix.lighting.ui.widgets.FontIcon;
import us.bridanix.lighting.util.ViewPadding;

public final class SelectSceneIconFragment extends Fragment {

    private HashMap viewCache;
    private SceneIconPresenter viewModel;


    /**
     * Sets the adapter first, then the layout manager. Each is skipped if the list is missing, but
     * the adapter is notified either way. With 5 columns, 12 icons fill rows of 5, 5 and 2.
     */
    private final void setupIconList() {
        GridLayoutManager layoutManager;
        SceneIconAdapter adapterList = new SceneIconAdapter(this.viewModel);
        RecyclerView list = (RecyclerView)this.findCachedViewById(ViewIds.iconRecyclerView);
        if(list != null) {
            list.setAdapter((RecyclerView.Adapter)adapterList);
        }

        list = (RecyclerView)this.findCachedViewById(ViewIds.iconRecyclerView);
        if(list != null) {
            // With a span count of 5, the icon at position 7 sits in row 1, column 2, both counted
            // from 0 (7 / 5 = 1, 7 % 5 = 2).
            layoutManager = new GridLayoutManager(getContext(), 5);
            list.setLayoutManager(layoutManager);
        }

        adapterList.notifyDataSetChanged();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Creates the cache on first use and returns null while there is no view. A lookup that finds
     * nothing is stored as null and is retried next time.
     */
    public View findCachedViewById(int id) {
        {
            if(this.viewCache == null) {
                this.viewCache = new HashMap();
            }

            View viewById = (View)this.viewCache.get(id);
            if(viewById == null) {
                View rootView = this.getView();
                if(rootView == null) {
                    return null;
                } else {
                    viewById = rootView.findViewById(id);
                    this.viewCache.put(id, viewById);
                    return viewById;
                }
            } else {
                return viewById;

            }
        }
    }

    public final SceneIconPresenter getViewModel() {
        return   viewModel;
    }

    /**
     * Rebinds every row so the highlight follows the current default icon. Does nothing if the
     * list or its adapter is not set yet.
     */
    public final void refreshIconList() {
        RecyclerView view = (RecyclerView)this.findCachedViewById(ViewIds.iconRecyclerView);
        if(view != null) {
            RecyclerView.Adapter adapter = view.getAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * slim true picks the slim dimension and false the normal one, and ViewPadding applies it as
     * the title's vertical padding.
     */
    public final void applyPadding(boolean slim) {
        ViewPadding viewPadding = ViewPadding.instance;
        TextView view = (TextView)this.findCachedViewById(ViewIds.iconTitleText);
        int paddingRes = R.dimen.edit_scene_fragment_padding;
        if(slim) {
            paddingRes = R.dimen.edit_scene_fragment_padding_slim;
        }

        viewPadding.setVerticalPaddingRes(view, paddingRes);
    }

    public final void setTitle(String text) {
        TextView view = (TextView)this.findCachedViewById(ViewIds.iconTitleText);
        if(view != null) {
            view.setText((CharSequence)text);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshView runs before setupIconList, so at that point the list has no adapter yet.
        this.viewModel.refreshView();
        this.setupIconList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_scene_icon, container, false);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }


    public SelectSceneIconFragment() {
        // The presenter is created at construction, so getViewModel returns it even before
        // onCreate.
        this.viewModel = new SceneIconPresenter(this);
    }

    /**
     * getItemCount() returns the length of getIcons(), and each bind reads the array again by position, so
     * positions must stay within that length.
     */
    public static final class SceneIconAdapter extends RecyclerView.Adapter<SelectSceneIconFragment.SceneIconViewHolder> {
        private final SceneIconPresenter viewModel;

        @Override
        public int getItemCount() {

            // The presenter is asked for the array on every call, so a change in its length shows
            // once the adapter is notified.
            SceneIcon[] icons = this.viewModel.getIcons();

            return icons.length;
        }

        @Override
        public void onBindViewHolder(SelectSceneIconFragment.SceneIconViewHolder view, int position) {
            Context context;
            // Compared by identity with getDefaultIcon(), so only that exact object is
            // highlighted; if it is not in the array, no row is highlighted.
            SceneIcon icon = this.viewModel.getIcons()[position];
            boolean selected = false;
            if(icon == this.viewModel.getDefaultIcon()) {
                selected = true;
            }

            FontIcon iconView = view.getIcon();
            if(iconView != null) {
                // Selected rows show the icon's on image, the others its off image.
                iconView.setBackgroundResource(selected ? icon.getIconOn() : icon.getIconOff());
            }

            View backgroundView = view.getBackgroundView();
            if(backgroundView != null) {
                context = view.getBackgroundView().getContext();
                Resources resources = context.getResources();
                int colorRes;
                // Both branches set a colour, the title background when selected and transparent
                // otherwise, so a recycled holder never keeps an old highlight.
                if(selected) {
                    colorRes = R.color.edit_scene_title_background;
                } else {
                    colorRes = android.R.color.transparent;
                }

                int color = resources.getColor(colorRes);
                backgroundView.setBackgroundColor(color);
            }

            TextView textView = view.getTextView();
            if(textView != null) {
                textView.setText((CharSequence)icon.getDescription());

            }

            ViewGroup viewGroup = view.getContainer();
            if(viewGroup != null) {

                // A new listener is set on each bind and captures this row's icon, so a recycled
                // holder calls selectIcon with the icon it was last bound to.
                viewGroup.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public final void onClick(View it) {
                        getViewModel(SceneIconAdapter.this).selectIcon(icon);
                    }
                });
            }
        }

        @Override
        public SelectSceneIconFragment.SceneIconViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
            // Inflated with the parent for layout params but not attached to it, because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.select_scene_icon, parentView, false);
            return new SelectSceneIconFragment.SceneIconViewHolder(view);
        }

        public SceneIconAdapter(SceneIconPresenter viewModel) {

            this.viewModel = viewModel;

        }

        /**
         * Static accessor the click listener uses to reach the presenter.
         */
        public static final SceneIconPresenter getViewModel(SceneIconAdapter sceneIconAdapter) {
            return sceneIconAdapter.viewModel;
        }
    }

    /**
     * Finds the four row views once, when the holder is built. Any view the layout lacks is null,
     * and onBindViewHolder checks for null before using it.
     */
    public static final class SceneIconViewHolder extends RecyclerView.ViewHolder {
        private final FontIcon icon;
        private final TextView textView;
        private final View backgroundView;
        private final ConstraintLayout container;

        public final FontIcon getIcon() {
            return this.icon;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final View getBackgroundView() {
            return this.backgroundView;
        }

        public final ConstraintLayout getContainer() {
            return this.container;
        }

        public SceneIconViewHolder(View view) {
            super(view);
            icon = (FontIcon) view.findViewById(R.id.selectIconRow_fontIcon);
            textView = (TextView) view.findViewById(R.id.selectIconRow_textView);
            backgroundView = view.findViewById(R.id.selectIconRow_backgroundView);
            container = (ConstraintLayout) view.findViewById(R.id.selectIconRow_constraintLayout);
        }
    }
}
