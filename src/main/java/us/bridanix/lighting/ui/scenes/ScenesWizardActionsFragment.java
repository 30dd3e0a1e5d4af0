/*
 * Hosts one SelectSceneActionsFragment child in a frame layout and owns a DeviceActionsPresenter
 * made in the constructor. onCreate adds the child on first creation or finds it again after a
 * restore, then calls bind. onViewCreated calls onCancel each time a view is built.
 * getSelectedActions returns the child's presenter, or null when there is no child.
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

import us.bridanix.ambient.R;
import us.bridanix.lighting.scenewizard.DeviceActionsPresenter;
import us.bridanix.lighting.scenewizard.ScenePresenter;

public final class ScenesWizardActionsFragment extends Fragment {
  private SelectSceneActionsFragment actionsFragment;
  private DeviceActionsPresenter presenter;
  private HashMap viewCache;

  private final void setupChildFragments(Bundle bundle) {
    // A null bundle means first creation, so the child is added here. A non-null bundle means the
    // fragment manager has already restored it.
    if (bundle == null) {
      SelectSceneActionsFragment fragment = new SelectSceneActionsFragment();
      this.actionsFragment = fragment;
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(R.id.scenesWizard_actions_frameLayout, fragment);
      transaction.commit();
    } else {
      FragmentManager childFragmentManager = getChildFragmentManager();
      Iterator iterator = childFragmentManager.getFragments().iterator();

      while (iterator.hasNext()) {
        Fragment f = (Fragment) iterator.next();
        // If several match, the last one wins. If none match, actionsFragment stays null and
        // getSelectedActions returns null.
        if (f instanceof SelectSceneActionsFragment) {
          this.actionsFragment = (SelectSceneActionsFragment) f;
        }
      }
    }

    // Runs on both paths, after the child field is set. On first creation the commit may not have
    // run yet.
    this.presenter.bind();
  }

  public void clearViews() {

    HashMap viewCache = this.viewCache;
    if (viewCache != null) {
      viewCache.clear();
    }

  }

  public final ScenePresenter getSelectedActions() {
    SelectSceneActionsFragment fragment;
    if ((fragment = this.actionsFragment) != null) {
      return fragment.getPresenter();
    } else {
      return null;
    }
  }

  public final DeviceActionsPresenter getPresenter() {
    return this.presenter;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs each time a view is created, including when it is created again after onDestroyView.
    this.presenter.onCancel();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setupChildFragments(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_scenes_wizard_actions, container, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    this.clearViews();
  }

  public ScenesWizardActionsFragment() {
    super();
    this.presenter = new DeviceActionsPresenter(this);
  }
}
