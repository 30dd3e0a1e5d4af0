/*
 * Final review step of the scene wizard. It inflates the review layout and wires the confirm
 * button to the SceneSavePresenter's completion action. It also exposes helpers for showing a
 * progress bar, showing a toast and finishing the host activity. Views are found through an
 * id-keyed cache that is cleared when the view is destroyed.
 */
package us.bridanix.lighting.ui.scenes;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.scenewizard.SceneSavePresenter;

public final class ScenesWizardReviewFragment extends EditSceneFragment {

    private HashMap viewCache;

    private final SceneSavePresenter viewModel = new SceneSavePresenter(this);

    @Override
    public void onResumeTasks() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Does nothing if the layout has no confirm button. Each click runs whatever getOnComplete()
     * returns at that moment, not a value captured when the listener was set.
     */
    private final void bindConfirmButton() {
        TextView view = (TextView)findViewById(ViewIds.reviewConfirmButton);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View it) {
                    ScenesWizardReviewFragment.this.getPresenter().getOnComplete().invoke();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindConfirmButton();
    }

    /**
     * Replaces the base lookup with a cache that returns null while there is no view. A lookup
     * that finds nothing is stored as null, which reads as absent, so it is looked up again next
     * time.
     */
    @Override
    public View findViewById(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }

        View viewById = (View)viewCache.get(Integer.valueOf(id));
        if(viewById == null) {
            View rootView = getView();
            if(rootView == null) {
                return null;
            }

            viewById = rootView.findViewById(id);
            viewCache.put(Integer.valueOf(id), viewById);
        }

        return viewById;
    }

    public final void finishActivity() {
        // Does nothing when getActivity() yields no activity.
        Activity activity = getActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    @Override
    public SceneSavePresenter getPresenter() {
        return viewModel;
    }

    /**
     * true makes the bar VISIBLE; false uses GONE, so the bar also stops taking space in the
     * layout.
     */
    public final void setLoading(boolean isLoading) {
        ProgressBar progressBar = (ProgressBar)findViewById(ViewIds.reviewProgressBar);
        if(progressBar != null) {
            progressBar.setVisibility(isLoading?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_wizard_review, container, false);
        return view;
    }

    /**
     * The string is resolved from resources first, so an unknown resId throws before any toast is
     * built.
     */
    public final void showToast(int resId, int duration) {
        String message = this.getResources().getString(resId);
        Toast.makeText(this.getActivity(), (CharSequence)message, duration).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onResumeTasks();
    }


}
