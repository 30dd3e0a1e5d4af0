/*
 * Builds a scene editor screen from eight child fragments (name, days, start time, end time,
 * devices, one action, start actions, end actions), each placed in its own frame layout. A
 * SceneWizardBinder is made from this fragment in the constructor and is returned by getPresenter.
 * The public getters hand out each child's presenter, and the setters show, hide or fill views on
 * this screen. On first creation onCreate adds all children in one transaction; after a restore it
 * finds them again in the child fragment manager. Either way it then calls bindAll. The enable
 * checkbox forwards changes to the binder only while the fragment is started.
 */
package us.bridanix.lighting.ui.scenes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.scenewizard.ActionSelectionPresenter;
import us.bridanix.lighting.scenewizard.SceneBindingPresenter;
import us.bridanix.lighting.scenewizard.SceneDevicesPresenter;
import us.bridanix.lighting.scenewizard.SceneEditorPresenter;
import us.bridanix.lighting.scenewizard.SceneSchedulePresenter;
import us.bridanix.lighting.scenewizard.SceneWizardBinder;
import us.bridanix.lighting.scenewizard.SchedulePresenter;
import us.bridanix.lighting.ui.ToolbarFragment;

public class EditSceneFragment extends ToolbarFragment {
  /**
   * Made once in the constructor, so it already exists when onCreate reaches bindAll and when the
   * checkbox listener fires.
   */
  private final SceneWizardBinder binder;
  private SceneNameFragment nameFragment;
  private SceneDaysFragment daysFragment;
  private EditSceneActionFragment actionFragment;
  private SceneActionsFragment startActionsFragment;
  private SceneTimeFragment startTimeFragment;
  private SceneActionsFragment endActionsFragment;
  private SceneTimeFragment endTimeFragment;
  private SceneDevicesFragment devicesFragment;

  /**
   * Attached in onStart and detached in onStop, so checkbox changes only reach the presenter
   * between those two calls.
   */
  private void setupCheckBoxListener() {
    ((AppCompatCheckBox) findViewById(ViewIds.test_checkbox))
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Fires on user taps and also on setChecked calls that change the state, so
            // setCheckBoxValue while started also reaches updateEnabled.
            EditSceneFragment.this.getPresenter().updateEnabled(checked);
          }
        });
  }

  /**
   * Installs the shared no-op listener, so toggles after onStop reach no presenter; does nothing
   * when the view is gone.
   */
  private void clearCheckBoxListener() {
    AppCompatCheckBox enabledCheckBox = (AppCompatCheckBox) findViewById(ViewIds.test_checkbox);
    if (enabledCheckBox != null)
      enabledCheckBox.setOnCheckedChangeListener(NoOpCheckedChangeListener.INSTANCE);
  }

  /**
   * arguments is the saved instance state from onCreate, so null means first creation and non-null
   * means the children were restored by the fragment manager.
   */
  private void setupChildFragments(Bundle arguments) {
    if (arguments == null) {
      SceneNameFragment nameFragment = new SceneNameFragment();
      SceneDaysFragment daysFragment = new SceneDaysFragment();
      SceneTimeFragment startTimeFragment = new SceneTimeFragment();
      SceneTimeFragment endTimeFragment = new SceneTimeFragment();
      SceneDevicesFragment devicesFragment = new SceneDevicesFragment();
      EditSceneActionFragment actionFragment = new EditSceneActionFragment();
      SceneActionsFragment startActionsFragment = new SceneActionsFragment();
      SceneActionsFragment endActionsFragment = new SceneActionsFragment();
      this.nameFragment = nameFragment;
      this.daysFragment = daysFragment;
      this.startTimeFragment = startTimeFragment;
      this.endTimeFragment = endTimeFragment;
      this.devicesFragment = devicesFragment;
      this.actionFragment = actionFragment;
      this.startActionsFragment = startActionsFragment;
      this.endActionsFragment = endActionsFragment;
      // All eight children go into one transaction, so they are attached together. The commit runs
      // later, so they may not be attached yet when bindAll runs below.
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

      transaction.add(R.id.editScene_nameFragment_frameLayout, nameFragment);
      transaction.add(R.id.editScene_daysFragment_frameLayout, daysFragment);
      transaction.add(R.id.editScene_startTimeFragment_frameLayout, startTimeFragment);
      transaction.add(R.id.editScene_endTimeFragment_frameLayout, endTimeFragment);
      transaction.add(R.id.editScene_devicesFragment_frameLayout, devicesFragment);
      transaction.add(R.id.editScene_actionFragment_frameLayout, actionFragment);
      transaction.add(R.id.editScene_startActionsFragment_frameLayout, startActionsFragment);
      transaction.add(R.id.editScene_endActionsFragment_frameLayout, endActionsFragment);
      transaction.commit();

    } else {
      FragmentManager childFragmentManager = getChildFragmentManager();

      // Each restored child is matched by its type. SceneTimeFragment and SceneActionsFragment
      // each fill two slots, so those two use their binding state to pick a slot. A slot whose
      // child is not found stays null, and its getter then returns null.
      for (Fragment f : childFragmentManager.getFragments()) {

        if (f instanceof SceneNameFragment) {
          this.nameFragment = (SceneNameFragment) f;

        } else if (f instanceof SceneDaysFragment) {
          this.daysFragment = (SceneDaysFragment) f;

        } else if (f instanceof SceneTimeFragment) {
          SceneTimeFragment timeFragment = (SceneTimeFragment) f;
          // The start or end role is read from the child's own view model, not from its position
          // in the list.
          BindingState status = timeFragment.getViewModel().getBindingStateSupplier().invoke();
          if (status != null) {
            switch (status) {
              // Only START selects the start slot, and continue skips the end assignment below. A
              // null or any other state lands in endTimeFragment, and if several do, the last one
              // wins.
              case START: this.startTimeFragment = timeFragment; continue;
            }
          }
          this.endTimeFragment = timeFragment;
        } else if (f instanceof SceneDevicesFragment) {
          this.devicesFragment = (SceneDevicesFragment) f;

        } else if (f instanceof EditSceneActionFragment) {
          this.actionFragment = (EditSceneActionFragment) f;

        } else if (f instanceof SceneActionsFragment) {
          SceneActionsFragment actionsFragment = (SceneActionsFragment) f;
          SceneBindingPresenter presenter = actionsFragment.getPresenter();
          // Read from the child's presenter supplier, which plays the same role as the time
          // fragment's view model.
          BindingState status = presenter.getStateSupplier().invoke();
          if (status != null) {
            switch (status) {
              // Same rule as the time fragments: only START goes to the start slot, and
              // everything else goes to the end slot.
              case START: this.startActionsFragment = actionsFragment; continue;
            }
          }
          this.endActionsFragment = actionsFragment;
        }
      }
    }

    // Runs on both paths, after the fields are set. After a restore some slots may still be null.
    getPresenter().bindAll();
  }

  @Override public void onResumeTasks() {
    // findViewById keeps no cache, so there is nothing to clear.
  }

  @Override protected Integer getTitleResId() {
    return null;
  }

  @Override protected boolean isNavigationHidden() {
    return true;
  }

  @Override public void onStart() {

    super.onStart();

    // Attached after super.onStart and removed in onStop, so the listener exists only while the
    // fragment is started.
    setupCheckBoxListener();
  }

  @Override public void onStop() {

    super.onStop();

    clearCheckBoxListener();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {

    super.onViewCreated(view, savedInstanceState);

    // At this point getView returns the new root, so the view setters that the binder may call can
    // find their views.
    getPresenter().onStateChanged();
  }

  /**
   * No cache, so every call searches the current root. Returns null before the view exists and
   * after it is destroyed, and every caller here checks for that null.
   */
  public View findViewById(int id) {
    View rootView = getView();
    return rootView != null ? rootView.findViewById(id) : null;
  }

  /**
   * Same pattern as the other presenter getters: null when the slot was never filled, otherwise
   * the child's presenter.
   */
  public final ActionSelectionPresenter getActionPresenter() {

    EditSceneActionFragment actionFragment;
    if ((actionFragment = this.actionFragment) != null) {
      return actionFragment.getPresenter();
    } else
      return null;
  }

  public final SceneSchedulePresenter getDaysPresenter() {

    SceneDaysFragment daysFragment;
    if ((daysFragment = this.daysFragment) != null) {
      return daysFragment.getPresenter();
    } else
      return null;
  }

  public final SceneDevicesPresenter getDevicesPresenter() {

    SceneDevicesFragment devicesFragment;
    if ((devicesFragment = this.devicesFragment) != null) {
      return devicesFragment.getPresenter();
    } else
      return null;
  }

  /**
   * Returns null rather than false when there is no view, so callers can tell "no checkbox" from
   * "unchecked".
   */
  public final Boolean getCheckBoxValue() {

    AppCompatCheckBox enabledCheckBox = (AppCompatCheckBox) findViewById(ViewIds.test_checkbox);
    boolean checked;
    Boolean chFore;
    if (enabledCheckBox != null) {
      checked = enabledCheckBox.isChecked();
      chFore = checked;
    } else
      chFore = null;

    return chFore;
  }

  public final SceneBindingPresenter getEndActionsPresenter() {

    SceneActionsFragment endActionsFragment;
    if ((endActionsFragment = this.endActionsFragment) != null) {
      return endActionsFragment.getPresenter();
    } else
      return null;
  }

  /**
   * The time slots hand out the child's view model, typed as SchedulePresenter, not a separate
   * presenter.
   */
  public final SchedulePresenter getEndTimePresenter() {

    SceneTimeFragment endTimeFragment;
    if ((endTimeFragment = this.endTimeFragment) != null) {
      return endTimeFragment.getViewModel();
    } else
      return null;
  }

  public final SceneEditorPresenter getNamePresenter() {

    SceneNameFragment nameFragment;
    if ((nameFragment = this.nameFragment) != null) {
      return nameFragment.getPresenter();
    } else
      return null;
  }

  public final SceneBindingPresenter getStartActionsPresenter() {

    SceneActionsFragment startActionsFragment;
    if ((startActionsFragment = this.startActionsFragment) != null) {
      return startActionsFragment.getPresenter();
    } else
      return null;
  }

  public final SchedulePresenter getStartTimePresenter() {

    SceneTimeFragment startTimeFragment;
    if ((startTimeFragment = this.startTimeFragment) != null) {
      return startTimeFragment.getViewModel();
    } else
      return null;
  }

  public SceneWizardBinder getPresenter() {
    return binder;
  }

  /**
   * A null value leaves the checkbox as it is. A real value while started also reaches
   * updateEnabled through the listener.
   */
  public final void setCheckBoxValue(Boolean value) {

    if (value != null) {

      boolean enabled = value.booleanValue();
      AppCompatCheckBox enabledCheckBox = (AppCompatCheckBox) findViewById(ViewIds.test_checkbox);
      if (enabledCheckBox != null) enabledCheckBox.setChecked(enabled);
    }
  }

  public final void setNameFrameHidden(boolean nameFrameHidden) {

    FrameLayout nameFrameLayout = (FrameLayout) findViewById(ViewIds.editScene_nameFragment_frameLayout);
    if (nameFrameLayout != null) {
      // true gives GONE, so the hidden frame also gives up its layout space. The next five setters
      // work the same way.
      nameFrameLayout.setVisibility(nameFrameHidden ? View.GONE : View.VISIBLE);
    }
  }

  public final void setDaysFrameHidden(boolean daysFrameHidden) {

    FrameLayout daysFrameLayout = (FrameLayout) findViewById(ViewIds.editScene_daysFragment_frameLayout);
    if (daysFrameLayout != null) {
      daysFrameLayout.setVisibility(daysFrameHidden ? View.GONE : View.VISIBLE);
    }
  }

  public final void setStartTimeFrameHidden(boolean startTimeFrameHidden) {

    FrameLayout startTimeFrameLayout = (FrameLayout) findViewById(ViewIds.editScene_startTimeFragment_frameLayout);
    if (startTimeFrameLayout != null) {
      startTimeFrameLayout.setVisibility(startTimeFrameHidden ? View.GONE : View.VISIBLE);
    }
  }

  public final void setEndTimeFrameHidden(boolean endTimeFrameHidden) {

    FrameLayout endTimeFrameLayout = (FrameLayout) findViewById(ViewIds.editScene_endTimeFragment_frameLayout);
    if (endTimeFrameLayout != null) {
      endTimeFrameLayout.setVisibility(endTimeFrameHidden ? View.GONE : View.VISIBLE);
    }
  }

  public final void setDevicesFrameHidden(boolean devicesFrameHidden) {

    FrameLayout devicesFrameLayout = (FrameLayout) findViewById(ViewIds.editScene_devicesFragment_frameLayout);
    if (devicesFrameLayout != null) {
      devicesFrameLayout.setVisibility(devicesFrameHidden ? View.GONE : View.VISIBLE);
    }
  }

  public final void setActionFrameHidden(boolean actionFrameHidden) {

    FrameLayout actionFrameLayout = (FrameLayout) findViewById(ViewIds.editScene_actionFragment_frameLayout);
    if (actionFrameLayout != null) {
      actionFrameLayout.setVisibility(actionFrameHidden ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Opposite polarity to the setters above: true shows the frame and false removes it.
   */
  public final void setActionsFrameVisible(boolean actionsFrameVisible) {

    FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.actionsFrame);
    if (frameLayout != null) {
      frameLayout.setVisibility(actionsFrameVisible ? View.VISIBLE : View.GONE);
    }
  }

  public final void setSaveEnabled(Boolean enabled) {

    TextView saveTextView = (TextView) findViewById(ViewIds.save_textView);
    if (saveTextView != null) {
      // null counts as disabled, so for example setSaveEnabled(null) greys out the save text.
      saveTextView.setEnabled(enabled != null ? enabled.booleanValue() : false);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Passing the saved state decides whether children are created or looked up.
    setupChildFragments(savedInstanceState);
  }

  @Override public void onDestroyView() {

    super.onDestroyView();

    // onResumeTasks does nothing here, so this call has no effect.
    onResumeTasks();
  }

  public EditSceneFragment() {
    super();

    // Every child slot is still null here; they are filled in onCreate.
    this.binder = new SceneWizardBinder(this);
  }
}
