/*
 * Coordinates the dashboard's tab pager. It registers itself with the pager and wraps the
 * adapter's tabs in TabController objects. Each tab change becomes selection flags, add-button
 * visibility, a cached tab index and an analytics metric. Update intents funnel into updateTabs,
 * which hides tabs according to DeviceManager state and then reselects the current tab, so
 * selectTab's side effects repeat on every update.
 */
package us.bridanix.lighting.presenter

import android.content.Intent
import us.bridanix.lighting.ui.adapters.LightingFragmentPager
import us.bridanix.lighting.util.AnalyticsReporter
import us.bridanix.lighting.util.AppPreferences
import us.bridanix.lighting.util.DeviceManager
import us.bridanix.lighting.util.Metric

class DashboardPresenter(
    private val pager: LightingFragmentPager
) {
    private var tabs: Array<TabController> = emptyArray()
    private var adapter: LightingFragmentPager.TabsAdapter? = null

    init {
        // Runs before the helper properties below are initialized, because Kotlin initializes
        // members in declaration order.
        pager.presenter = this
    }

    private val cacheHelper: AppPreferences = pager.cacheHelper
    private val metricsHelper: AnalyticsReporter = pager.metricsHelper
    private val itemsHelper: DeviceManager = pager.itemsHelper

    @Suppress("unused")
    fun setAdapter(pagerAdapter: LightingFragmentPager.TabsAdapter?) {
        adapter = pagerAdapter
        // A null adapter leaves tabs empty, and the current pager item is then selected straight
        // away.
        tabs = pagerAdapter?.tabs.orEmpty().map { TabController(it) }.toTypedArray()
        selectTab(currentTabIndex)
    }

    val currentTabIndex: Int
        get() = pager.currentItem

    /**
     * Throws if setAdapter has not supplied a non-null adapter.
     */
    fun getAdapter(): LightingFragmentPager.TabsAdapter = adapter as LightingFragmentPager.TabsAdapter

    val isCurrentTabSelectable: Boolean
        get() = when {
            // An index past the wrapped tabs, as before any adapter is set, yields false.
            tabs.size > currentTabIndex -> tabs[currentTabIndex].presenter.isSelectable
            else                        -> false
        }

    /**
     * The five update actions all refresh the tabs; any other action is ignored.
     */
    fun handleIntent(intent: Intent) = when (intent.action) {
        UPDATE_TABS             -> updateTabs()
        SCENE_DEVICES_UPDATED   -> updateTabs()
        GROUP_DEVICES_UPDATED   -> updateTabs()
        FAVORITE_DEVICES_UPDATE -> updateTabs()
        OCF_DEVICE_LIST_UPDATED -> updateTabs()
        else                    -> {
        }
    }

    fun selectTab(selectedTab: Int) {
        val tabsAdapter = adapter ?: return
        // Loops up to the adapter's count while indexing its tabs array, so that array needs at
        // least count entries.
        for (i in 0 until tabsAdapter.count) {
            val tab = getAdapter().tabs[i].presenter
            tab?.setSelected(selectedTab == i)
        }
        // Tab 0 hides the add button; every other index shows it.
        pager.addButtonVisible = selectedTab != 0
        cacheHelper.setCachedTab(selectedTab)

        // Any index above 3 also reports the favorites metric.
        val metric: Metric = when (selectedTab) {
            0    -> Metric.FavoritesScreenDisplayed
            1    -> Metric.DeviceListScreenDisplayed
            2    -> Metric.GroupListScreenDisplayed
            3    -> Metric.SceneListScreenDisplayed
            else -> Metric.FavoritesScreenDisplayed
        }
        AnalyticsReporter.report(metric)
    }

    fun goToTab(tabIndex: Int) {
        pager.currentItem = tabIndex
        pager.updateTabs()
    }

    @Suppress("unused")
    fun setAllTabsSelected(isSelected: Boolean) {
        val tabsAdapter = adapter ?: return
        for (i in 0 until tabsAdapter.count) {
            val tab = getAdapter().tabs[i].presenter
            tab?.updateActiveState(isSelected)
        }
    }

    fun refresh() {
        updateTabs()
    }

    fun updateTabs() {
        // Each presenter type is hidden by a different DeviceManager check, and a
        // DashboardItemPresenter also triggers refreshDashboard once per such tab.
        for (tabPresenter in tabs) {
            val t = tabPresenter.presenter
            when (t) {
                is SceneListPresenter  -> tabPresenter.setHidden(itemsHelper.isDirty())
                is GroupListPresenter  -> tabPresenter.setHidden(itemsHelper.isSyncing())
                is DeviceCountPresenter -> tabPresenter.setHidden(itemsHelper.isConnected())
                is DashboardItemPresenter -> {
                    tabPresenter.setHidden(itemsHelper.hasPendingChanges())
                    pager.refreshDashboard()
                }
                else -> Unit
            }
        }
        // Reselecting reapplies the selection flags and cached tab and reports the metric again
        // after every update.
        selectTab(currentTabIndex)
    }

    companion object {
        /**
         * These are private, so senders must use the same literal action strings.
         */
        private const val SCENE_DEVICES_UPDATED   = "sceneDevicesUpdated"
        private const val GROUP_DEVICES_UPDATED   = "groupDevicesUpdated"
        private const val FAVORITE_DEVICES_UPDATE = "favoritesDevicesUpdated"
        private const val UPDATE_TABS             = "updateTabs"
        private const val OCF_DEVICE_LIST_UPDATED = "ocfDeviceListUpdated"
    }
}
