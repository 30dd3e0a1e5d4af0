/*
 * Keeps a scene-action fragment in step with provider and callback functions that a host installs
 * through the setters. Until the host installs them, the providers return null and the callback
 * does nothing. rebuildBindings clears the fragment's rows. It then adds one row for each
 * DeviceManager device type whose module id occurs among the provided view models, and hands every
 * row the same three callbacks. Each callback collects all devices again and passes the whole list
 * to devicesCallback. updateView and toggleSelectAll work out the select-all title, subtitle,
 * header padding and title from the device states and the providers.
 */
package us.bridanix.lighting.scenewizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.device.BaseDevice;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.ui.scenes.SelectSceneActionsFragment;
import us.bridanix.lighting.util.DeviceManager;

public final class ScenePresenter {
   private final SelectSceneActionsFragment fragment;
   /**
    * The three row callbacks ignore their argument, so a change to any one row republishes every
    * device.
    */
   private final Function1<Boolean, Unit> onAllToggled;
   private final Function1<Boolean, Unit> onStateToggled;
   private final Function1<Integer, Unit> onLevelChanged;
   /**
    * Set only while rebuildBindings runs, so that collectDevices reads the provided list while the
    * fragment's rows are being cleared and added again.
    */
   private boolean updating;
   /**
    * These providers return null by default. loadDevices turns a null list into an empty one,
    * updateView skips the header block for a null mode, and a null state or label is joined into
    * the text as "null".
    */
   private Function0<? extends BindingState> stateProvider;
   private Function0<? extends List<SceneDeviceViewModel>> devicesProvider;
   private Function1<? super List<SceneDeviceViewModel>, Unit> devicesCallback;
   private Function0<? extends ReviewMode> modeProvider;
   private Function0<String> labelProvider;

   public ScenePresenter(SelectSceneActionsFragment fragment) {
      Intrinsics.checkParameterIsNotNull(fragment, "fragment");
      this.onAllToggled = new Function1<Boolean, Unit>() {
         @Override
         public Unit invoke(Boolean state) {
            ScenePresenter.this.dispatchDevices(ScenePresenter.this.collectDevices());
            return Unit.INSTANCE;
         }
      };
      this.onStateToggled = new Function1<Boolean, Unit>() {
         @Override
         public Unit invoke(Boolean state) {
            ScenePresenter.this.dispatchDevices(ScenePresenter.this.collectDevices());
            return Unit.INSTANCE;
         }
      };
      this.onLevelChanged = new Function1<Integer, Unit>() {
         @Override
         public Unit invoke(Integer level) {
            ScenePresenter.this.dispatchDevices(ScenePresenter.this.collectDevices());
            return Unit.INSTANCE;
         }
      };
      this.fragment = fragment;
      this.stateProvider = new Function0<BindingState>() {
         @Override
         public final BindingState invoke() {
            return null;
         }
      };
      this.devicesProvider = new Function0<List<SceneDeviceViewModel>>() {
         @Override
         public final List<SceneDeviceViewModel> invoke() {
            return null;
         }
      };
      // The default callback only checks that the list is non-null, then drops it.
      this.devicesCallback = new Function1<List<SceneDeviceViewModel>, Unit>() {
         @Override
         public final Unit invoke(List<SceneDeviceViewModel> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return Unit.INSTANCE;
         }
      };
      this.modeProvider = new Function0<ReviewMode>() {
         @Override
         public final ReviewMode invoke() {
            return null;
         }
      };
      this.labelProvider = new Function0<String>() {
         @Override
         public final String invoke() {
            return null;
         }
      };
   }

   // While rebuilding, the provided devices are used; otherwise the fragment's devices,
   // each with its state reset to whether it is included.
   private final List<SceneDeviceViewModel> collectDevices() {
      List<SceneDeviceViewModel> result;
      if (this.updating) {
         result = this.loadDevices();
      } else {
         Iterable<SceneDeviceViewModel> sceneDevices = this.fragment.getSceneDevices();
         // Presized to the source size when it is a collection, otherwise to 10.
         ArrayList<SceneDeviceViewModel> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sceneDevices, 10));
         for (SceneDeviceViewModel device : sceneDevices) {
            // Sets state on the objects the fragment returns, so every call rewrites each row's
            // state with its inclusion flag.
            device.setState(device.isIncluded());
            destination.add(device);
         }

         result = destination;
      }

      return result;
   }

   private final List<SceneDeviceViewModel> loadDevices() {
      List<SceneDeviceViewModel> devices = this.devicesProvider.invoke();
      // A null list from the provider becomes empty, so callers can iterate the result without a
      // null check.
      return devices == null ? CollectionsKt.<SceneDeviceViewModel>emptyList() : devices;
   }

   private final boolean allSelected() {
      boolean result = false;
      // An empty list gives false, and the reduce below never sees an empty collection. Devices
      // are collected a second time for the fold, so outside rebuilding the states are reset
      // twice. For example, states true, true, false fold to false, and a single true gives true.
      if (!this.collectDevices().isEmpty()) {
         Iterable<SceneDeviceViewModel> devices = this.collectDevices();
         ArrayList<Boolean> states = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(devices, 10));
         for (SceneDeviceViewModel it : devices) {
            states.add(it.getState());
         }

         Iterator<Boolean> iterator = states.iterator();
         if (!iterator.hasNext()) {
            throw new UnsupportedOperationException("Empty collection can't be reduced.");
         }

         boolean accumulator = iterator.next();
         while (iterator.hasNext()) {
            boolean state = iterator.next();
            accumulator = accumulator && state;
         }

         result = accumulator;
      }

      return result;
   }

   private final ReviewMode getReviewMode() {
      return this.modeProvider.invoke();
   }

   private final String getScheduleLabel() {
      return this.labelProvider.invoke();
   }

   private final void dispatchDevices(List<SceneDeviceViewModel> devices) {
      this.devicesCallback.invoke(devices);
   }

   public final void refresh() {
      this.updateView();
   }

   public final void rebuildBindings() {
      this.updating = true;
      this.fragment.clearRows();
      // Each device type reloads the provided list and maps it to module ids, so the provider runs
      // once per type. A type is kept when its id is among them. For example, types A, B, C with
      // models for A and C keep A and C, in DeviceManager order.
      BaseDevice[] deviceTypes = DeviceManager.instance.getDeviceTypes();
      ArrayList<BaseDevice> matchingDevices = new ArrayList<>();
      int count = deviceTypes.length;

      for (int index = 0; index < count; index++) {
         BaseDevice device = deviceTypes[index];
         Iterable<SceneDeviceViewModel> loaded = this.loadDevices();
         ArrayList<Object> moduleIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(loaded, 10));
         for (SceneDeviceViewModel model : loaded) {
            moduleIds.add(model.getModuleId());
         }

         if (moduleIds.contains(device.getModuleId())) {
            matchingDevices.add(device);
         }
      }

      for (BaseDevice dev : matchingDevices) {
         SceneDeviceViewModel deviceViewModel = null;
         // The first provided model with a matching module id is used, and any later duplicate is
         // ignored.
         for (SceneDeviceViewModel candidate : this.loadDevices()) {
            if (Intrinsics.areEqual(candidate.getModuleId(), dev.getModuleId())) {
               deviceViewModel = candidate;
               break;
            }
         }

         // props holds the model's state, and "level" only when the model has a level. props is
         // null when no model matches on this fresh load.
         Map<String, Object> props;
         if (deviceViewModel != null) {
            props = new HashMap<>();
            props.put("state", deviceViewModel.getState());
            if (deviceViewModel.getLevel() != null) {
               Integer storedLevel = deviceViewModel.getLevel();
               if (storedLevel == null) {
                  storedLevel = 0;
               }

               props.put("level", storedLevel);
            }
         } else {
            props = null;
         }

         // Without a model the row starts off, and without a stored level it starts at 100. For
         // example, a model with state true and level 40 gives state true and level 40, while one
         // with a null level gives level 100.
         boolean state = deviceViewModel != null ? deviceViewModel.getState() : false;
         Integer currentLevel;
         int level;
         if (deviceViewModel != null && (currentLevel = deviceViewModel.getLevel()) != null) {
            level = currentLevel;
         } else {
            level = 100;
         }

         this.fragment.addDeviceRow(dev, props, state, level, this.onAllToggled, this.onStateToggled, this.onLevelChanged);
      }

      // Any row callback that runs before this line reads the provided list rather than the
      // fragment's rows.
      this.updating = false;
   }

   public final boolean isEditable() {
      return true;
   }

   public final void toggleSelectAll() {
      // Inverts the current fold. If every device is on, all rows are deselected, and otherwise
      // all are selected, including when there are no devices. onAllToggled then republishes the
      // devices, and updateView recomputes the titles.
      boolean selected = !this.allSelected();
      this.fragment.setAllRowsSelected(selected);
      this.onAllToggled.invoke(selected);
      this.updateView();
   }

   public final void setStateProvider(Function0<? extends BindingState> stateProvider) {
      Intrinsics.checkParameterIsNotNull(stateProvider, "<set-?>");
      this.stateProvider = stateProvider;
   }

   public final void setDevicesProvider(Function0<? extends List<SceneDeviceViewModel>> devicesProvider) {
      Intrinsics.checkParameterIsNotNull(devicesProvider, "<set-?>");
      this.devicesProvider = devicesProvider;
   }

   public final void setDevicesCallback(Function1<? super List<SceneDeviceViewModel>, Unit> devicesCallback) {
      Intrinsics.checkParameterIsNotNull(devicesCallback, "<set-?>");
      this.devicesCallback = devicesCallback;
   }

   public final void setModeProvider(Function0<? extends ReviewMode> modeProvider) {
      Intrinsics.checkParameterIsNotNull(modeProvider, "<set-?>");
      this.modeProvider = modeProvider;
   }

   public final void setLabelProvider(Function0<String> labelProvider) {
      Intrinsics.checkParameterIsNotNull(labelProvider, "<set-?>");
      this.labelProvider = labelProvider;
   }

   public final void updateView() {
      // The content is refreshed when the shown devices differ from the provided ones.
      String currentDeviceNames = CollectionsKt.joinToString(this.collectDevices(), ", ", "", "", -1, "...",
              new Function1<SceneDeviceViewModel, String>() {
                 @Override
                 public final String invoke(SceneDeviceViewModel it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    return it.getName() + ":" + it.getState() + "-" + it.getLevel();
                 }
              });
      if (!Intrinsics.areEqual(CollectionsKt.joinToString(this.loadDevices(), ", ", "", "", -1, "...",
              new Function1<SceneDeviceViewModel, String>() {
                 @Override
                 public final String invoke(SceneDeviceViewModel it) {
                    Intrinsics.checkParameterIsNotNull(it, "it");
                    return it.getName() + ":" + it.getState() + "-" + it.getLevel();
                 }
              }), currentDeviceNames)) {
         this.fragment.refreshContent();
      }

      SelectSceneActionsFragment titleTarget = this.fragment;
      // The title is "Deselect All" only when every device is on. An empty list gives false and so
      // shows "Select All".
      boolean selected = this.allSelected();
      String actionTitle;
      if (selected) {
         actionTitle = "Deselect All";
      } else {
         if (selected) {
            throw new NoWhenBranchMatchedException();
         }

         actionTitle = "Select All";
      }

      titleTarget.setActionTitle(actionTitle);
      // The state is joined by its string form after the fixed prefix.
      this.fragment.setSubtitleText("DEVICE STATES - " + this.stateProvider.invoke());
      ReviewMode modeLocal = this.getReviewMode();
      // SHADOW_REVIEW removes header padding and uses the "Schedule Actions - " prefix, while EDIT
      // and REVIEW pad the header and keep the default prefix. Any other mode returns before the
      // title is set. For example, EDIT with label "Evening" gives "TURN DEVICES ON/OFF AT
      // Evening".
      if (modeLocal != null) {
         String titlePrefix = "TURN DEVICES ON/OFF AT ";
         switch (modeLocal) {
         case SHADOW_REVIEW:
            this.fragment.setHeaderPadding(false);
            titlePrefix = "Schedule Actions - ";
            break;
         case EDIT:
            this.fragment.setHeaderPadding(true);
            break;
         case REVIEW:
            this.fragment.setHeaderPadding(true);
            break;
         default:
            return;
         }

         // The schedule label is read only here, after the mode has chosen the prefix.
         this.fragment.updateTitle(titlePrefix + this.getScheduleLabel());
      }
   }
}
