/*
 * Extends DeviceSelectionPresenter for the wizard's device list and adds an onReady callback that
 * fires after every view update. populate and refresh both go through updateView, so each of them
 * also fires onReady. Enabling additionally requires at least one device.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.ui.scenes.ScenesWizardDevicesFragment;

/**
 * Presenter for scene device list in scenes wizard
 */
public final class SceneListPresenter extends DeviceSelectionPresenter {
   private final ScenesWizardDevicesFragment fragment2;
   private Function0<Unit> onReady;

   @Override
   public void populate() {
      super.populate();
      this.updateView();
   }

   @Override
   public boolean isEnabled() {
      // A null device list counts as 0 and so disables the screen like an empty one; with a count
      // of 0, super.isEnabled is never called.
      List<SceneDeviceViewModel> devices = this.getDevices();
      int count;
      if (devices != null) {
         count = devices.size();
      } else {
         count = 0;
      }

      return count > 0 && super.isEnabled();
   }

   @Override
   public void updateView() {
      // onReady runs only after the parent update has returned.
      super.updateView();
      ((Function0)this.onReady).invoke();
   }

   @Override
   protected ScenesWizardDevicesFragment getFragment() {
      return this.fragment2;
   }

   public final void refresh() {
      this.updateView();
   }

   public final void setOnReady(Function0<Unit> onReady) {
      Intrinsics.checkParameterIsNotNull(onReady, "<set-?>");
      this.onReady = onReady;
   }

   public SceneListPresenter(ScenesWizardDevicesFragment fragment) {
      super(fragment);
      Intrinsics.checkParameterIsNotNull(fragment, "fragment");
      // getFragment returns this field, typed as the devices fragment.
      this.fragment2 = fragment;
      this.onReady = (Function0)NoopOnReady.INSTANCE;
   }
}
