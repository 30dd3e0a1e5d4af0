/*
 * Base presenter for a pager tab fragment. It tracks whether the tab is selected and whether it
 * has been activated, and calls the fragment's onTabShown when a selected tab is active.
 */
package us.bridanix.lighting.presenter;

import us.bridanix.lighting.ui.adapters.LightingFragmentPager;

public abstract class TabItemPresenter extends MainTabsPresenter {
    private final LightingFragmentPager.TabFragment tabItem;
    private boolean active;
    private boolean tabSelected;

    public TabItemPresenter(LightingFragmentPager.TabFragment tabItem) {
        super(tabItem);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tabItem, "tabItem");
        this.tabItem = tabItem;
    }

    public final void updateActive(boolean tabSelected, boolean force) {
        // Active is sticky: once a call passes force=true, it stays true. Example: a first call
        // with (true,false) does nothing, (false,true) then activates without showing, and a later
        // (true,false) calls onTabShown.
        this.active = force || active;
        if(tabSelected && active){
            tabItem.onTabShown();
        }
    }

    public final void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }

    /**
     * True while this presenter's tab is the selected one.
     */
    public final boolean isSelectable() {
        return this.tabSelected;
    }

    public final void onSelectionChanged(boolean tabSelected) {
        this.setTabSelected(tabSelected);
        this.updateActive(tabSelected, false);
    }

}
