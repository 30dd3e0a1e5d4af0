/*
 * Keeps a scene wizard's pager and a SceneWizardPage value in step, with moves going through
 * navigateToPage, which resolves the number to the enum and then moves the pager. goBack and
 * goForward step from the pager's own index, handing off to exitAction before the first page and
 * to the review page past the last. The nested adapter serves a fixed fragment array.
 */
package us.bridanix.lighting.presenter.wizard

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import us.bridanix.lighting.model.SceneWizardPage
import us.bridanix.lighting.ui.adapters.ScenesWizardPager

class ScenesWizardPresenter(private val pager: ScenesWizardPager) {
    val pagerAdapter: ScenesWizardPagerAdapter
        get() = pager.adapter as ScenesWizardPagerAdapter

    /**
     * Stays REVIEW until the first navigation or page selection.
     */
    var currentPage: SceneWizardPage = SceneWizardPage.REVIEW
        private set

    val currentFragment: Fragment
        get() = pagerAdapter.pages[currentPage.pageNumber]

    var exitAction: () -> Unit = NoOpAction

    private fun navigateToPage(pageNumber: Int, touched: Boolean = true) {
        // An unmatched number sets NAME_ICON, yet the pager still moves to the raw pageNumber.
        currentPage = SceneWizardPage.values().firstOrNull {
            it.pageNumber == pageNumber
        } ?: SceneWizardPage.NAME_ICON
        pager.setCurrentItem(pageNumber, touched)
    }

    fun getPage(pageNumber: Int): Fragment = pagerAdapter.getItem(pageNumber)

    @JvmOverloads
    fun goToPage(page: SceneWizardPage, touched: Boolean = true) {
        navigateToPage(page.pageNumber, touched)
    }

    fun goBack() {
        val pageNumber = pager.currentItem - 1
        if (pageNumber >= 0) {
            navigateToPage(pageNumber)
        } else {
            // Reached from page 0; the default exitAction does nothing.
            exitAction()
        }
    }

    fun goForward() {
        val pageNumber = pager.currentItem + 1
        if (pageNumber < (pager.adapter?.count ?: 0)) {
            navigateToPage(pageNumber)
        } else {
            goToPage(SceneWizardPage.REVIEW)
        }
    }

    @Suppress("unused")
    fun onPageSelected(pageNumber: Int, retainsPosition: Boolean) {
        // With retainsPosition only the enum is synced; otherwise the pager moves one page back,
        // so selecting 3 navigates to 2.
        when {
            retainsPosition -> {
                currentPage = SceneWizardPage.values().firstOrNull {
                    it.pageNumber == pageNumber
                } ?: SceneWizardPage.NAME_ICON
            }
            else            ->
                navigateToPage(pageNumber - 1)
        }
    }

    class ScenesWizardPagerAdapter(
        fm: FragmentManager,
        val pages: Array<Fragment>
    ) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int = pages.size

        override fun getItem(position: Int): Fragment = pages[position]
    }

    private object NoOpAction : () -> Unit {
        override fun invoke() = Unit
    }
}
