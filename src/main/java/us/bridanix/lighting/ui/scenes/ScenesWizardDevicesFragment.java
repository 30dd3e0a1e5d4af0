/*
 * Shows the scene wizard's device-selection step by reusing the device selection screen with its
 * own layout and a SceneListPresenter built in the constructor. Once the view exists, the
 * presenter is asked to refresh. Views looked up by id are kept in a map that is emptied when the
 * view is destroyed.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import us.bridanix.ambient.R;
import us.bridanix.lighting.scenewizard.SceneListPresenter;

public final class ScenesWizardDevicesFragment extends SelectSceneDevicesFragment {

    private HashMap viewCache6;

    private final SceneListPresenter viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scenes_wizard_devices;
    }

    @Override
    public void onResumeTasks() {
        // Clears the id-to-view cache; onDestroyView calls this so that lookups made for a later
        // view hierarchy do not return views from the old one.
        HashMap cache = this.viewCache6;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getPresenter().refresh();
    }

    /**
     * Creates the map on first use and returns null while no view exists; a lookup that found
     * nothing is stored as null, which reads as absent, so it is tried again on the next call.
     */
    public View findCachedViewById(int id) {
        {
            if(this.viewCache6 == null) {
                this.viewCache6 = new HashMap();
            }

            View viewById = (View)this.viewCache6.get(id);
            if(viewById == null) {
                View view = this.getView();
                if(view == null) {
                    return null;
                }

                viewById = view.findViewById(id);
                this.viewCache6.put(id, viewById);
            }

            return viewById;
        }
    }

    @Override
    public SceneListPresenter getPresenter() {
        return this.viewModel;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onResumeTasks();
    }

    public ScenesWizardDevicesFragment() {
        super();
        this.viewModel = new SceneListPresenter(this);
    }
}
