/*
 * Hosts the wizard step where a scene gets its name and icon, by placing an icon picker and a name
 * editor as child fragments in this fragment's layout. In onCreate, a fresh start creates and adds
 * both children, while a restore picks up the ones the child fragment manager brought back. Either
 * way SceneEditBinding.bind() runs afterwards and can reach them through getIconViewModel and
 * getNameViewModel. When the view is created, the binding's state is reset.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import us.bridanix.ambient.R;
import us.bridanix.lighting.scenewizard.SceneEditBinding;
import us.bridanix.lighting.scenewizard.SceneIconPresenter;
import us.bridanix.lighting.scenewizard.SceneEditorPresenter;

public final class ScenesWizardNameIconFragment extends Fragment {
    private HashMap viewCache;
    private final SceneEditBinding viewModel;
    private SelectSceneIconFragment iconFragment;
    private SceneNameFragment nameFragment;


    /**
     * Must finish before bind() runs, because the references set here are what the two presenter
     * getters return. On restore, children of other types are ignored, and if a type appears twice
     * the last one found wins.
     */
    private final void setupChildFragments(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            SelectSceneIconFragment iconFrag = new SelectSceneIconFragment();
            SceneNameFragment nameFrag = new SceneNameFragment();
            this.iconFragment = iconFrag;
            this.nameFragment = nameFrag;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.scenesWizard_iconFragment_frameLayout, (Fragment)iconFrag);
            transaction.add(R.id.scenesWizard_nameFragment_frameLayout, (Fragment)nameFrag);
            // commit only schedules the transaction, so the children may not be attached yet when
            // bind() runs just below.
            transaction.commit();
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            List fragmentList = fragmentManager.getFragments();
            Iterator iterator = fragmentList.iterator();

            while(iterator.hasNext()) {
                Fragment fragment = (Fragment)iterator.next();
                if(fragment instanceof SelectSceneIconFragment) {
                    this.iconFragment = (SelectSceneIconFragment)fragment;
                } else if(fragment instanceof SceneNameFragment) {
                    this.nameFragment = (SceneNameFragment)fragment;
                }
            }
        }

        this.viewModel.bind();
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns null until setupChildFragments has created or found the icon fragment, so callers
     * must handle null.
     */
    public final SceneIconPresenter getIconViewModel() {
        SceneIconPresenter result;
        if(this.iconFragment != null) {
            SelectSceneIconFragment fragment = this.iconFragment;
            result = fragment.getViewModel();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Same rule as the icon getter: null until the name fragment is known.
     */
    public final SceneEditorPresenter getNameViewModel() {
        SceneEditorPresenter result;
        if(this.nameFragment != null) {
            SceneNameFragment fragment = this.nameFragment;
            result = fragment.getPresenter();
        } else {
            result = null;
        }

        return result;
    }

    public final SceneEditBinding getViewModel() {
        return this.viewModel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewModel.resetState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupChildFragments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenes_wizard_name_icon, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public ScenesWizardNameIconFragment() {
        super();
        // Final field, so one binding serves every view this fragment creates over its life.
        this.viewModel = new SceneEditBinding(this);
    }
}
