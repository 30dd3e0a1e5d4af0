/*
 * Builds the wizard step that sets a scene's schedule from three child fragments: one for days,
 * one for the start time and one for the end time. In onCreate it either creates and adds them or,
 * on restore, recovers them from the child fragment manager. It then calls
 * SceneScheduleBinder.bindEditors(), which can reach each child's presenter through the three
 * getters. After the view exists the binder is asked to validate, and updateLayoutVisibility can
 * hide the schedule frame. Looked-up views are cached by id, and the cache is emptied when the
 * view is destroyed.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.scenewizard.SceneScheduleBinder;
import us.bridanix.lighting.scenewizard.SceneSchedulePresenter;
import us.bridanix.lighting.scenewizard.SchedulePresenter;

public final class ScenesWizardScheduleFragment extends Fragment {
    private HashMap viewCache;
    private final SceneScheduleBinder viewModel;

    private SceneDaysFragment daysFragment;
    private SceneTimeFragment timeFragment;
    private SceneTimeFragment endTimeFragment;
    /**
     * Order matters here: the three fields must be set before bindEditors() runs, since each
     * getter returns null for a child that is not yet known.
     */
    private final void setupChildFragments(Bundle savedInstanceState) {
        Fragment fragment;
        if(savedInstanceState == null) {
            SceneDaysFragment daysFrag = new SceneDaysFragment();
            SceneTimeFragment timeFrag = new SceneTimeFragment();
            SceneTimeFragment endTimeFrag = new SceneTimeFragment();
            this.daysFragment = daysFrag;
            this.timeFragment = timeFrag;
            this.endTimeFragment = endTimeFrag;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.scenesWizard_daysFragment_frameLayout, (Fragment)daysFrag);
            transaction.add(R.id.scenesWizard_timeFragment_frameLayout, (Fragment)timeFrag);
            // Both time containers get a new SceneTimeFragment of the same class, so after a
            // restore they can only be told apart by their presenter.
            transaction.add(R.id.scenesWizard_endTimeFragment_frameLayout, (Fragment)endTimeFrag);
            transaction.commit();
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            List fragmentList = fragmentManager.getFragments();
            Iterator iterator = fragmentList.iterator();

            // Walks every restored child once. Fragments of other types are skipped, and a later
            // match of the same kind overwrites an earlier one.
            do {
                if(!iterator.hasNext()) {
                    break;
                }

                fragment = (Fragment)iterator.next();
                if(fragment instanceof SceneDaysFragment) {
                    this.daysFragment = (SceneDaysFragment)fragment;
                } else if(fragment instanceof SceneTimeFragment) {
                    SceneTimeFragment time = (SceneTimeFragment)fragment;
                    // Because both time pickers share a class, isEndBinding() on the presenter
                    // picks the slot: true goes to endTimeFragment, false to timeFragment. If
                    // neither reports true, both land in timeFragment, the last one wins, and the
                    // end-time getter returns null.
                    if(time.getViewModel().isEndBinding()) {
                        this.endTimeFragment = time;
                    } else {
                        this.timeFragment = time;
                    }
                }
            } while(true);
        }

        this.viewModel.bindEditors();
    }

    public void onResumeTasks() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Creates the cache on first use and returns null while there is no view. A lookup that found
     * nothing is stored as null and is tried again on the next call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View viewById = (View)this.viewCache.get(id);
        if(viewById == null) {
            View rootView = getView();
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

    public final SceneSchedulePresenter getDaysViewModel() {
        SceneSchedulePresenter result;
        if(this.daysFragment != null) {
            SceneDaysFragment fragment = this.daysFragment;
            result = fragment.getPresenter();
        } else {
            result = null;
        }

        return result;
    }

    public final SchedulePresenter getEndTimeViewModel() {
        SchedulePresenter result;
        if(this.endTimeFragment != null) {
            SceneTimeFragment fragment = this.endTimeFragment;
            result = fragment.getViewModel();
        } else {
            result = null;
        }

        return result;
    }

    public final SchedulePresenter getStartTimeViewModel() {
        SchedulePresenter result;
        if(this.timeFragment != null) {
            SceneTimeFragment fragment = this.timeFragment;
            result = fragment.getViewModel();
        } else {
            result = null;
        }

        return result;
    }

    public final SceneScheduleBinder getViewModel() {
        return this.viewModel;
    }

    /**
     * null and FALSE both leave the schedule frame VISIBLE; only Boolean.TRUE hides it with GONE.
     * Nothing happens if the frame is not found.
     */
    public final void updateLayoutVisibility(Boolean oneTime) {
        FrameLayout view = (FrameLayout)this.findCachedViewById(ViewIds.scheduleFrameLayout);
        if(view != null) {
            view.setVisibility(Boolean.TRUE.equals(oneTime) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewModel.validate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupChildFragments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenes_wizard_schedule, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so the next view hierarchy is looked up afresh.
        this.onResumeTasks();
    }

    public ScenesWizardScheduleFragment() {
        this.viewModel = new SceneScheduleBinder(this);
    }


}
