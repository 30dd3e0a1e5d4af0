/*
 * ViewPager for the dashboard's four pages (favourites, devices, groups and scenes), each paired
 * with a tab in a navigation bar that the caller supplies. setupTabs builds the fragments, wraps
 * each one with its bar layout and index in a TabItem, and hands the adapter to a
 * DashboardPresenter that this pager creates in its constructor. Swipes reach the presenter
 * through PageChangeListener, tab clicks reach it through each TabItem's TabController select
 * action, and TabItem.selectTab moves the pager in the other direction. The add button is fetched
 * on demand from a supplier that can be replaced, and the scenes fragment is kept for
 * refreshDashboard.
 */
package us.bridanix.lighting.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import us.bridanix.ambient.R;
import us.bridanix.lighting.presenter.DashboardPresenter;
import us.bridanix.lighting.presenter.TabController;
import us.bridanix.lighting.ui.MainTabsFragment;
import us.bridanix.lighting.ui.dashboard.DevicesTab;
import us.bridanix.lighting.ui.dashboard.FavoritesFragment;
import us.bridanix.lighting.ui.dashboard.GroupsTab;
import us.bridanix.lighting.ui.dashboard.ScenesTab;
import us.bridanix.lighting.util.AnalyticsReporter;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.DeviceManager;

public final class LightingFragmentPager extends ViewPager {

    private static final String TAG = LightingFragmentPager.class.getSimpleName();

    /**
     * Shared singletons held here and exposed through the getters below.
     */
    private final AppPreferences cacheHelper = AppPreferences.instance;
    private final AnalyticsReporter metricsHelper = AnalyticsReporter.INSTANCE;
    private final DeviceManager itemsHelper = DeviceManager.instance;

    /**
     * The scenes fragment from the latest setupTabs call. It is null before that call, and
     * refreshDashboard then does nothing.
     */
    private ScenesTab dashboardFragment;

    private DashboardPresenter presenter;

    /**
     * Both constructors create the presenter before they register the page listener, so
     * getPresenter is not null when onPageSelected fires.
     */
    public LightingFragmentPager(@NonNull Context context) {
        super(context);
        presenter = new DashboardPresenter(this);
        this.addOnPageChangeListener(new PageChangeListener());
    }

    public LightingFragmentPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        presenter = new DashboardPresenter(this);
        this.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Returns whatever the current supplier gives. With the default NullAddButtonProvider this is
     * null.
     */
    private TextView getAddButton() {
        return addButtonInput.invoke();
    }
    /**
     * The field is declared after its first use, but its initializer runs before either
     * constructor's body, so it is set before any call to getAddButton.
     */
    private Function0<? extends TextView> addButtonInput = NullAddButtonProvider.INSTANCE;

    /**
     * Each call builds new fragments and a new adapter, replaces the previous ones and rebinds the
     * four bar layouts. All four layouts must exist in dashboardView, because a missing one fails
     * its null check with an exception.
     */
    public final void setupTabs(View dashboardView, FragmentManager p_FragmentManager) throws Exception {
        Intrinsics.checkParameterIsNotNull(dashboardView, "view");
        Intrinsics.checkParameterIsNotNull(p_FragmentManager, "fragmentManager");

        FavoritesFragment favoritesFragment = new FavoritesFragment();
        DevicesTab devicesFragment = new DevicesTab();
        GroupsTab groupsFragment = new GroupsTab();
        ScenesTab scenesFragment = dashboardFragment = new ScenesTab();

        ConstraintLayout favoritesTabLayout = dashboardView.findViewById(R.id.navigation_bar_favorites_tab_item);
        ConstraintLayout devicesTabLayout = dashboardView.findViewById(R.id.navigation_bar_devices_tab_item);
        ConstraintLayout groupsTabLayout = dashboardView.findViewById(R.id.navigation_bar_groups_tab_item);
        ConstraintLayout scenesTabLayout = dashboardView.findViewById(R.id.navigation_bar_scenes_tab_item);

        Intrinsics.checkExpressionValueIsNotNull(favoritesTabLayout, "favoritesTabLayout");
        // The last argument is the tab index. It must match the element's slot in the views array,
        // because the adapter looks up fragments by array index while each TabItem reports its own
        // position.
        LightingFragmentPager.TabItem favoritesTab = new LightingFragmentPager.TabItem(R.string.amb_icon_star_on, R.string.amb_icon_star_off, R.string.tab_favorites, favoritesFragment, favoritesTabLayout, 0);
        Intrinsics.checkExpressionValueIsNotNull(devicesTabLayout, "devicesTabLayout");
        LightingFragmentPager.TabItem devicesTab = new LightingFragmentPager.TabItem(R.string.amb_icon_light_on, R.string.amb_icon_light_off, R.string.tab_devices, devicesFragment, devicesTabLayout, 1);
        Intrinsics.checkExpressionValueIsNotNull(groupsTabLayout, "groupsTabLayout");
        LightingFragmentPager.TabItem groupsTab = new LightingFragmentPager.TabItem(R.string.amb_icon_tab_groups_selected, R.string.amb_icon_tab_groups, R.string.tab_groups, groupsFragment, groupsTabLayout, 2);
        Intrinsics.checkExpressionValueIsNotNull(scenesTabLayout, "scenesTabLayout");
        LightingFragmentPager.TabItem scenesTab = new LightingFragmentPager.TabItem(R.string.amb_icon_tab_scenes_selected, R.string.amb_icon_tab_scenes, R.string.tab_scenes, scenesFragment, scenesTabLayout, 3);

        TabItem[] views = new TabItem[] {favoritesTab, devicesTab, groupsTab, scenesTab};

        LightingFragmentPager.TabsAdapter adapter = new LightingFragmentPager.TabsAdapter(p_FragmentManager, views);
        setAdapter(adapter);

        presenter.setAdapter(adapter);
    }

    public final void refreshDashboard() {
        ScenesTab fragment = dashboardFragment;
        if (fragment != null) {
            fragment.reload();
        }
    }

    public final void updateTabs() {
        this.presenter.updateTabs();
    }

    public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public PageChangeListener() {
            super();
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Page changes, whether from swipes or from TabItem.selectTab, are forwarded to the
            // presenter by page index.
            LightingFragmentPager.this.getPresenter().selectTab(position);
        }
    }

    public final Function0<TextView> getAddButtonInput() {
        // The unchecked cast only narrows the stored supplier type for callers, and the supplier
        // may still return null.
        return (Function0<TextView>) this.addButtonInput;
    }

    public final boolean getAddButtonVisible() {
        TextView button = this.getAddButton();
        // Returns false both when there is no button and when the button is INVISIBLE or GONE.
        return button != null && button.getVisibility() == View.VISIBLE;
    }

    public final AppPreferences getCacheHelper() {
        return this.cacheHelper;
    }

    public final DeviceManager getItemsHelper() {
        return this.itemsHelper;
    }

    public final AnalyticsReporter getMetricsHelper() {
        return this.metricsHelper;
    }

    @NonNull
    public final DashboardPresenter getPresenter() {
        return presenter;
    }

    /**
     * Replaces the add-button supplier. The visibility getter and setter read the supplier fresh
     * on every call, so nothing needs rebinding.
     */
    public final void setAddButtonInput(@NonNull Function0<? extends TextView> value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.addButtonInput = value;
    }

    public final void setAddButtonVisible(boolean value) {
        TextView button = this.getAddButton();
        if (button != null) {
            // Hiding uses GONE, so the button also gives up its layout space. With no button the
            // call does nothing.
            button.setVisibility(value ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Replacing the presenter does not give the new one the adapter; only setupTabs does that.
     */
    public final void setPresenter(@NonNull DashboardPresenter value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.presenter = value;
    }

    /**
     * A fixed set of pages: the count is the array length, and position n returns the fragment
     * held in tabs[n].
     */
    public static final class TabsAdapter extends FragmentPagerAdapter
    {
        @NonNull private TabItem[] tabs;

        public TabsAdapter(@NonNull FragmentManager p_FragmentManager, @NonNull LightingFragmentPager.TabItem[] tabs) {
            super(p_FragmentManager);
            Intrinsics.checkParameterIsNotNull(p_FragmentManager, "fragmentManager");
            Intrinsics.checkParameterIsNotNull(tabs, "tabs");
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return this.tabs[position].getFragment();
        }

        @Override
        public int getCount() {
            return this.tabs.length;
        }

        @NonNull
        public final TabItem[] getTabs() {
            return this.tabs;

        }
    }

    /**
     * This is an inner class, not a static one, because selectTab needs the outer pager. It holds
     * one tab's resource ids, its page fragment and the views found in its bar layout, and it
     * notifies its TabController when those views are rebound.
     */
    public final class TabItem {

        private int selectedIconRes;
        private int unselectedIconRes;
        private int titleRes;

        @NonNull
        private final TabFragment fragment;
        private final int position;
        @NonNull
        private final AppResources style;
        @Nullable
        private TabController presenter;

        private ConstraintLayout layout;
        private ImageView iconView;
        private TextView titleView;
        private TextView labelView;

        /**
         * Each view setter notifies the controller only when one is attached. The pairing as coded
         * is: a new icon view triggers updateVisibility, a new title view triggers updateIcon, and
         * a new label view triggers updateTitle.
         */
        private void setIconView(ImageView value) {
            this.iconView = value;
            TabController controller = this.presenter;
            if (controller != null) {
                controller.updateVisibility();
            }
        }

        private void setTitleView(TextView value) {
            this.titleView = value;
            TabController controller = this.presenter;
            if (controller != null) {
                controller.updateIcon();
            }
        }

        private void setLabelView(TextView value) {
            this.labelView = value;
            TabController controller = this.presenter;
            if (controller != null) {
                controller.updateTitle();
            }
        }

        public final TabFragment getFragment() {
            return this.fragment;
        }

        public final int getUnselectedIconRes() {
            return this.unselectedIconRes;
        }

        public final int getTitleRes() {
            return this.titleRes;
        }

        @NonNull
        public final AppResources getStyle() {
            return style;
        }

        public final int getSelectedIconRes() {
            return this.selectedIconRes;
        }

        public final int getPosition() {
            return this.position;
        }
        @Nullable
        public final TabController getPresenter() {
            return this.presenter;
        }

        public final void selectTab(int position) {
            // Jumps to the page without the scroll animation.
            LightingFragmentPager.this.setCurrentItem(position, false);
        }

        public final void setIconVisible(boolean visible) {
            ImageView iconView = this.iconView;
            if (iconView != null) {
                this.iconView.setVisibility(visible ? VISIBLE : View.GONE);
            }
        }

        public final void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public final void setLabel(String label) {
            if (labelView != null) {
                labelView.setText(label);
            }
        }

        public final void setLabelStyle(int styleId) {
            if (labelView != null) {
                // A null typeface keeps the view's current family, and styleId is a Typeface style
                // constant such as BOLD.
                labelView.setTypeface(null, styleId);
            }
        }

        /**
         * The title view is the font-icon text view, the label view is the text view, and the icon
         * view is the invalid-state image; a null layout clears all three. When this runs from the
         * constructor no controller is set yet, so none of the notifications fire then.
         */
        public final void bindViews(@Nullable ConstraintLayout layout) {
            this.layout = layout;

            setTitleView(layout != null
                    ? layout.findViewById(R.id.tab_item_font_icon)
                    : null);
            setLabelView(layout != null
                    ? layout.findViewById(R.id.tab_item_text_view)
                    : null);
            setIconView(layout != null
                    ? layout.findViewById(R.id.tab_item_invalid_icon)
                    : null);
        }

        public final void setPresenter(@Nullable TabController controller) {
            this.presenter = controller;
        }

        public TabItem(int selectedIconRes, int unselectedIconRes, int titleRes, @NonNull TabFragment fragment, @NonNull ConstraintLayout layout, int position) {
            super();
            Intrinsics.checkParameterIsNotNull(fragment, "fragment");
            Intrinsics.checkParameterIsNotNull(layout, "layout");

            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
            this.titleRes = titleRes;
            this.fragment = fragment;
            this.position = position;
            this.style = AppResources.INSTANCE;
            this.bindViews(layout);

            // A click on the bar layout runs the controller's select action only if both exist at
            // the moment of the click, so a controller attached later still receives clicks.
            ViewGroup clickTarget = this.layout;
            if (clickTarget != null) {
                clickTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TabController controller = TabItem.this.getPresenter();
                        if (controller != null) {
                            Function0<Unit> onClick = controller.getSelectAction();
                            if (onClick != null) {
                                onClick.invoke();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Base for the dashboard's page fragments. onResumeTasks runs after each onDestroyView.
     */
    public static abstract class TabFragment extends MainTabsFragment {

        public abstract void onTabShown();

        /**
         * The dashboard's "+" button, forwarded by DashboardFragment.triggerAddAction.
         */
        public abstract void onAddClicked();

        @Override
        public abstract void onResumeTasks();

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            this.onResumeTasks();
        }
    }
}
