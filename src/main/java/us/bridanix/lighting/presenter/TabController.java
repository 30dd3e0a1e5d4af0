/*
 * Wraps one pager tab: it copies the tab's icon, title and position from the TabItem, registers
 * itself on it, and builds a TabItemPresenter chosen by the tab fragment's runtime type. Selection
 * changes flow through setSelected, which notifies the presenter and then redraws the icon and
 * label. Visibility follows the hidden flag through updateVisibility. selectAction asks the
 * TabItem to select this controller's position.
 */
package us.bridanix.lighting.presenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.ui.adapters.LightingFragmentPager;
import us.bridanix.lighting.ui.dashboard.DevicesTab;
import us.bridanix.lighting.ui.dashboard.FavoritesFragment;
import us.bridanix.lighting.ui.dashboard.GroupsTab;
import us.bridanix.lighting.ui.dashboard.ScenesTab;

public final class TabController {
    private boolean selected;
    private boolean hidden;
    private int selectedIconRes;
    private int unselectedIconRes;
    private int titleRes;
    private int position;
    private final LightingFragmentPager.TabItem tabItem;
    private TabItemPresenter presenter;
    private final AppResources style;
    private final Function0<Unit> selectAction;

    public TabController(LightingFragmentPager.TabItem navigationTab) throws Exception {
        super();
        Intrinsics.checkParameterIsNotNull(navigationTab, "navigationTab");
        this.tabItem = navigationTab;
        this.selectedIconRes = navigationTab.getSelectedIconRes();
        this.unselectedIconRes = navigationTab.getUnselectedIconRes();
        this.titleRes = navigationTab.getTitleRes();
        this.position = navigationTab.getPosition();
        // Tabs start hidden; the view is not updated until setHidden or updateVisibility is
        // called.
        this.hidden = true;
        navigationTab.setPresenter(this);
        TabItemPresenter pres;
        LightingFragmentPager.TabFragment fragment = navigationTab.getFragment();

        // Each of four fragment classes gets its own presenter type. Any other fragment throws, so
        // every tab fragment class must be matched here.
        if(fragment instanceof FavoritesFragment){
            pres = new SceneListPresenter((FavoritesFragment)fragment);
        } else if (fragment instanceof DevicesTab){
            pres = new GroupListPresenter((DevicesTab)fragment);
        } else if (fragment instanceof GroupsTab){
            pres = new DeviceCountPresenter((GroupsTab)fragment);
        } else if (fragment instanceof ScenesTab){
            pres = new DashboardItemPresenter((ScenesTab)fragment);
        } else{
            throw new Exception("Tab Item Fragment not recognized.  Fragment is incorrect or needs added to implementation.");
        }

        this.presenter = pres;
        this.style = navigationTab.getStyle();

        // Selecting through this action uses the position read from the TabItem at construction,
        // since no method here reassigns it.
        selectAction = new Function0<Unit>(){
            public Unit invoke()     {
                this.invokeSelect();
                return Unit.INSTANCE;
            }

            void invokeSelect(){
                tabItem.selectTab(position);
            }
        };
    }

    public final TabItemPresenter getPresenter() {
        return this.presenter;
    }

    public final Function0<Unit> getSelectAction() {
        return this.selectAction;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
        updateVisibility();
    }

    /**
     * Passes the current selection; force=true makes the presenter active for good (see
     * TabItemPresenter.updateActive).
     */
    public final void updateActiveState(boolean force) {
        this.presenter.updateActive(selected, force);
    }

    /**
     * The title text is the string of the selected or unselected icon resource, so changing
     * selected alone does not redraw it.
     */
    public final void updateIcon() {
        this.tabItem.setTitle(AppResources.getString(selected ? selectedIconRes : unselectedIconRes));
    }

    public final void updateVisibility() {
        this.tabItem.setIconVisible(!hidden);
    }

    public final void updateTitle() {
        this.tabItem.setLabel(AppResources.getString(titleRes));
        // Label style is 1 when selected and 0 otherwise.
        this.tabItem.setLabelStyle(selected ? 1 : 0);
    }

    /**
     * The flag is stored first so that updateIcon and updateTitle read the new value; the
     * presenter may call onTabShown here if it is already active.
     */
    public final void setSelected(boolean value) {
        this.selected = value;
        this.presenter.onSelectionChanged(value);
        updateIcon();
        updateTitle();
    }

}
