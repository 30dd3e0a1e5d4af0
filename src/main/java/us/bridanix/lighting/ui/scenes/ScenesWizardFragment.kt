/*
 * Hosts a six-page scene wizard in a pager and acts as the view for a SceneWizard presenter. In
 * onCreate it loads the scene from the activity intent, then creates or recovers the step
 * fragments and gives their ordered list to the presenter. onViewCreated binds the pager, toolbar
 * and buttons to that same list and then starts the presenter. User input flows from the listeners
 * into presenter calls, and the presenter drives the screen back through the public setters and
 * the step-state getters.
 */
package us.bridanix.lighting.ui.scenes

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.TextView
import us.bridanix.ambient.R
import us.bridanix.lighting.presenter.wizard.ScenesWizardPresenter
import us.bridanix.lighting.scenewizard.SceneWizard
import us.bridanix.lighting.model.BindingState
import us.bridanix.lighting.model.ReviewMode
import us.bridanix.lighting.ui.adapters.ScenesWizardPager
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.dialog.SyncAlert

class ScenesWizardFragment : Fragment() {

    /**
     * Each step field holds one step class and is filled either when restoreChildFragments creates
     * it or when a restored child fragment of that class is matched; it stays null if no such
     * fragment was restored.
     */
    private var nameStepFragment: ScenesWizardReviewFragment? = null
    private var conditionStepFragment: ScenesWizardNameIconFragment? = null
    private var reviewStepFragment: ScenesWizardScheduleFragment? = null
    private var deviceStepFragment: ScenesWizardDevicesFragment? = null
    /**
     * Start and end both hold a ScenesWizardActionsFragment, so only their place in steps and,
     * after a restore, their binding state tell them apart.
     */
    private var startStepFragment: ScenesWizardActionsFragment? = null
    private var endStepFragment: ScenesWizardActionsFragment? = null

    /**
     * Page order for the pager, in the order listed in restoreChildFragments. It is set on a fresh
     * start and again from the restored child fragments.
     */
    private var steps = emptyList<Fragment>()

    private val presenter: SceneWizard = SceneWizard(this)

    /**
     * A null bundle means a fresh start, so six new fragments are created; otherwise the child
     * fragment manager's existing fragments are reused by matching their class.
     */
    private fun restoreChildFragments(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            nameStepFragment = ScenesWizardReviewFragment()
            conditionStepFragment = ScenesWizardNameIconFragment()
            reviewStepFragment = ScenesWizardScheduleFragment()
            deviceStepFragment = ScenesWizardDevicesFragment()
            startStepFragment = ScenesWizardActionsFragment()
            endStepFragment = ScenesWizardActionsFragment()
            // All six are non-null here, so the fresh page order is review, name/icon, schedule,
            // devices, start actions and end actions at positions 0 to 5.
            steps = listOfNotNull(
                nameStepFragment,
                conditionStepFragment,
                reviewStepFragment,
                deviceStepFragment,
                startStepFragment,
                endStepFragment
            )
            presenter.setupWizardPages(steps)
            return
        }

        // Any child whose class is not one of the five step classes stops restoration with an
        // exception naming that class.
        childFragmentManager.fragments.forEach { fragment ->
            when (fragment) {
                is ScenesWizardReviewFragment -> nameStepFragment = fragment
                is ScenesWizardNameIconFragment -> conditionStepFragment = fragment
                is ScenesWizardScheduleFragment -> reviewStepFragment = fragment
                is ScenesWizardDevicesFragment -> deviceStepFragment = fragment
                is ScenesWizardActionsFragment -> {
                    // The two action steps share a class; their binding state tells them apart
                    if (fragment.getPresenter().stateProvider.invoke() == BindingState.START) {
                        startStepFragment = fragment
                    } else {
                        // Any binding state other than BindingState.START makes the fragment the
                        // end step.
                        endStepFragment = fragment
                    }
                }
                else -> throw Exception("Fragment must be defined in ScenesWizardFragment to be implemented here: " + fragment.javaClass.simpleName)
            }
        }
        // listOfNotNull drops steps that were not found among the restored children, so the pager
        // can get fewer than six pages and later positions shift down; for example, with no
        // schedule step restored, the devices step moves from position 3 to 2.
        steps = listOfNotNull(
            nameStepFragment,
            conditionStepFragment,
            reviewStepFragment,
            deviceStepFragment,
            startStepFragment,
            endStepFragment
        )
        presenter.setupWizardPages(steps)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scenes_wizard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupPager()
        setupButtons()

        presenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In the fragment lifecycle this runs after onViewCreated, so review mode is set up after
        // the presenter has started.
        presenter.setupReviewMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The scene is loaded before the pages are built and passed to the presenter; with no
        // activity attached, null is passed.
        presenter.loadScene(activity?.intent)
        restoreChildFragments(savedInstanceState)
    }

    private fun getWizardPager(): ScenesWizardPager? {
        return view?.findViewById(R.id.wizardPager)
    }

    private fun setupPager() {
        // Pages follow the order of steps, so a pager position equals the index in that list.
        val adapter = ScenesWizardPresenter.ScenesWizardPagerAdapter(childFragmentManager, steps.toTypedArray())
        getWizardPager()?.adapter = adapter
    }

    private fun setupButtons() {
        view?.findViewById<View>(R.id.nextButton)?.setOnClickListener { presenter.onNextPressed() }

        view?.findViewById<View>(R.id.reviewSceneButton)?.setOnClickListener { presenter.returnToReviewIfValid() }

        view?.findViewById<View>(R.id.backButton)?.setOnClickListener { presenter.showReview() }

        view?.findViewById<View>(R.id.deleteButton)?.setOnClickListener { presenter.confirmDelete() }

        // The non-null assertion requires the layout to contain wizardPager; a selected position
        // is forwarded as an index into steps.
        getWizardPager()!!
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    presenter.onPageChanged(position)
                }
            })
    }

    private fun setupToolbar() {
        // The plain cast throws if there is no view or if the toolbar is not a CustomToolbar.
        val customToolbar = view?.findViewById<View>(R.id.toolbar) as CustomToolbar

        customToolbar.setOnShadowClick {
            presenter.registerReviewModeListener()
        }

        customToolbar.setOnBackSelected {
            presenter.onBackPressed()
        }

        customToolbar.setOnCancelSelected {
            presenter.onCancel()
        }
    }

    fun getWizardPresenter() = presenter

    /**
     * Each of these getters returns null while its step fragment has not been created or restored.
     */
    fun getNameStepState() = nameStepFragment?.presenter

    fun getConditionStepState() = conditionStepFragment?.viewModel

    fun getReviewStepState() = reviewStepFragment?.viewModel

    fun getDeviceStepState() = deviceStepFragment?.getPresenter()

    fun getStartStepState() = startStepFragment?.getPresenter()

    fun getEndStepState() = endStepFragment?.getPresenter()

    fun getPagerPresenter() = getWizardPager()?.getPresenter()

    fun updateReviewModeColor(mode: ReviewMode?) {
        // ReviewMode.SHADOW_REVIEW gives holo blue; any other mode, including null, gives white.
        val textColor = if (mode == ReviewMode.SHADOW_REVIEW) {
            android.R.color.holo_blue_light
        } else {
            android.R.color.white
        }

        view!!.findViewById<TextView>(R.id.labelTextView)!!.setTextColor(resources.getColor(textColor))
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        view?.findViewById<View>(R.id.nextButton)?.isEnabled = enabled
    }

    fun setBackButtonVisible(visible: Boolean) {
        view?.findViewById<View>(R.id.backButton)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setNextButtonVisible(visible: Boolean) {
        view?.findViewById<View>(R.id.nextButton)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This sets the visibility of the view with id deleteButton, whose click goes to
     * confirmDelete.
     */
    fun setSkipButtonVisible(visible: Boolean) {
        view?.findViewById<View>(R.id.deleteButton)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setProgressVisible(visible: Boolean) {
        view?.findViewById<View>(R.id.progressBar)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This setter and the next one control reviewSceneButton, whose click goes to
     * returnToReviewIfValid.
     */
    fun setCancelButtonVisible(visible: Boolean) {
        view?.findViewById<View>(R.id.reviewSceneButton)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setCancelButtonEnabled(enabled: Boolean) {
        view?.findViewById<View>(R.id.reviewSceneButton)?.isEnabled = enabled
    }

    /**
     * A null title becomes an empty string, and a missing toolbar makes the call do nothing.
     */
    fun setToolbarTitle(title: String?) {
        (view?.findViewById<View>(R.id.toolbar) as? CustomToolbar)?.setTitle(title ?: "")
    }

    fun showToast(messageRes: Int) {
        Toast.makeText(activity, messageRes, Toast.LENGTH_LONG).show()
    }

    fun showSyncAlert(syncAlert: SyncAlert) = syncAlert.isConfirmed(activity)
}
