/*
 * Connects a device-actions screen to the ScenePresenter that its fragment exposes as selected
 * actions, by holding replaceable suppliers and callbacks and passing them on. Every field except
 * the item-click listener starts as a shared default object, so calls work before any setter runs:
 * null state, devices, title and mode, always enabled, and no-op listeners. bind() hands the view
 * adapters that read this presenter's fields through the getters on each call, so a setter used
 * after bind still takes effect. dismiss() refreshes the view before the done listener runs.
 */
package us.bridanix.lighting.scenewizard;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import us.bridanix.lighting.model.BindingState;
import us.bridanix.lighting.model.ReviewMode;
import us.bridanix.lighting.model.SceneDeviceViewModel;
import us.bridanix.lighting.ui.scenes.ScenesWizardActionsFragment;

/**
 * Presenter for device actions screen
 */
public final class DeviceActionsPresenter {
   /**
    * Source of the ScenePresenter; it is asked again on every use rather than cached, and each use
    * checks the result for null.
    */
   private final ScenesWizardActionsFragment fragment;
   /**
    * The suppliers and listeners below are read lazily by isEnabled, dismiss and bind's adapters,
    * so replacing one affects later reads.
    */
   private Function0<? extends BindingState> stateProvider;
   private Function0<? extends List<SceneDeviceViewModel>> devicesProvider;
   private Function0<String> titleProvider;
   private Function0<? extends ReviewMode> reviewModeProvider;
   private Function0<Boolean> enabledProvider;
   private Function1<? super List<SceneDeviceViewModel>, Unit> devicesListener;
   private Function0<Unit> doneListener;
   private Function1<? super SceneDeviceViewModel, Unit> itemClickListener;

   /**
    * Each call asks the fragment again, so callers null-check each result separately.
    */
   private final ScenePresenter getView() {
      return this.fragment.getSelectedActions();
   }

   public final Function0<BindingState> getStateProvider() {
      return (Function0<BindingState>)this.stateProvider;
   }

   public final Function0<List<SceneDeviceViewModel>> getDevicesProvider() {
      return (Function0<List<SceneDeviceViewModel>>)this.devicesProvider;
   }

   public final Function1<List<SceneDeviceViewModel>, Unit> getDevicesListener() {
      return (Function1<List<SceneDeviceViewModel>, Unit>)this.devicesListener;
   }

   public final Function0<ReviewMode> getReviewModeProvider() {
      return (Function0<ReviewMode>)this.reviewModeProvider;
   }

   public final Function0<String> getTitleProvider() {
      return this.titleProvider;
   }

   /**
    * The result is the same fixed text for every state, including a null state.
    */
   public final String getHeaderTitle() {
      BindingState state = (BindingState)this.stateProvider.invoke();
      if (state != null) {
         state.ordinal();
      }

      return "DEVICE ACTIONS";
   }

   /**
    * True only when a view exists, reports itself editable and the enabled provider yields true;
    * with no view or a non-editable view the provider is not called, because && short-circuits.
    */
   public final boolean isEnabled() {
      ScenePresenter view = this.getView();
      boolean editable;
      if (view != null) {
         editable = view.isEditable();
      } else {
         editable = false;
      }

      return editable && (Boolean)this.enabledProvider.invoke();
   }

   /**
    * Same as dismiss: refreshes the view, then notifies the done listener.
    */
   public final void onCancel() {
      this.dismiss();
   }

   public final void setStateProvider(Function0<? extends BindingState> provider) {
      // Rejects null so later invoke calls never meet a null provider; every setter in this class
      // applies the same check.
      Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
      this.stateProvider = provider;
   }

   public final void setDevicesProvider(Function0<? extends List<SceneDeviceViewModel>> provider) {
      Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
      this.devicesProvider = provider;
   }

   public final void setDevicesListener(Function1<? super List<SceneDeviceViewModel>, Unit> listener) {
      Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
      this.devicesListener = listener;
   }

   public final void setReviewModeProvider(Function0<? extends ReviewMode> provider) {
      Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
      this.reviewModeProvider = provider;
   }

   public final void setTitleProvider(Function0<String> provider) {
      Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
      this.titleProvider = provider;
   }

   public final void setDoneListener(Function0<Unit> listener) {
      Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
      this.doneListener = listener;
   }

   /**
    * Stored only: the rows report their changes through the devices listener, so item clicks have
    * no effect of their own.
    */
   public final void setOnItemClicked(Function1<? super SceneDeviceViewModel, Unit> listener) {
      Intrinsics.checkParameterIsNotNull(listener, "<set-?>");
      this.itemClickListener = listener;
   }

   public final void setEnabledProvider(Function0<Boolean> provider) {
      Intrinsics.checkParameterIsNotNull(provider, "<set-?>");
      this.enabledProvider = provider;
   }

   /**
    * Gives the view one adapter per supplier plus the devices callback. Each adapter calls the
    * matching getter when the view invokes it, not now, so the view always sees the current
    * provider. getView is read again before each step, and a step is skipped when it returns null.
    * The enabled provider, done listener and item-click listener are not passed to the view.
    */
   public final void bind() {
      ScenePresenter view = this.getView();
      final class StateAdapter extends Lambda<BindingState> implements Function0<BindingState> {
         StateAdapter() {
            super(0);
         }

         @Override
         public final BindingState invoke() {
            return (BindingState)DeviceActionsPresenter.this.getStateProvider().invoke();
         }
      }

      if (view != null) {
         view.setStateProvider(new StateAdapter());
      }

      view = this.getView();
      final class DevicesAdapter extends Lambda<List<SceneDeviceViewModel>> implements Function0<List<SceneDeviceViewModel>> {
         DevicesAdapter() {
            super(0);
         }

         @Override
         public final List<SceneDeviceViewModel> invoke() {
            return (List)DeviceActionsPresenter.this.getDevicesProvider().invoke();
         }
      }

      if (view != null) {
         view.setDevicesProvider(new DevicesAdapter());
      }

      view = this.getView();
      final class TitleAdapter extends Lambda<String> implements Function0<String> {
         TitleAdapter() {
            super(0);
         }

         @Override
         public final String invoke() {
            return (String)DeviceActionsPresenter.this.getTitleProvider().invoke();
         }
      }

      if (view != null) {
         // The title supplier fills the view's label slot.
         view.setLabelProvider(new TitleAdapter());
      }

      view = this.getView();
      final class ModeAdapter extends Lambda<ReviewMode> implements Function0<ReviewMode> {
         ModeAdapter() {
            super(0);
         }

         @Override
         public final ReviewMode invoke() {
            return (ReviewMode)DeviceActionsPresenter.this.getReviewModeProvider().invoke();
         }
      }

      if (view != null) {
         view.setModeProvider(new ModeAdapter());
      }

      view = this.getView();
      final class ListenerAdapter extends Lambda implements Function1 {
         ListenerAdapter() {
            super(1);
         }

         /**
          * The list the view reports is checked non-null, then forwarded to whatever devices
          * listener is current.
          */
         public final void accept(List<SceneDeviceViewModel> it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            DeviceActionsPresenter.this.getDevicesListener().invoke(it);
         }

         @Override
         public Object invoke(Object value) {
            // Function1 entry point: casts the argument to List, runs accept, and returns Unit.
            this.accept((List)value);
            return Unit.INSTANCE;
         }
      }

      if (view != null) {
         view.setDevicesCallback(new ListenerAdapter());
      }

   }

   /**
    * Refreshes the view if one is present, then runs the done listener in every case, even when
    * the view is gone.
    */
   public final void dismiss() {
      ScenePresenter view = this.getView();
      if (view != null) {
         view.updateView();
      }

      ((Function0)this.doneListener).invoke();
   }

   /**
    * Installs default objects so getters and bind never hand out null providers; itemClickListener
    * stays null until setOnItemClicked is called.
    */
   public DeviceActionsPresenter(ScenesWizardActionsFragment fragment) {
      Intrinsics.checkParameterIsNotNull(fragment, "fragment");
      this.fragment = fragment;
      this.stateProvider = (Function0)NullStateProvider.INSTANCE;
      this.devicesProvider = (Function0)NullDevicesProvider.INSTANCE;
      this.titleProvider = (Function0)NullTitleProvider.INSTANCE;
      this.reviewModeProvider = (Function0)NullReviewModeProvider.INSTANCE;
      this.enabledProvider = (Function0)AlwaysEnabledProvider.INSTANCE;
      this.devicesListener = (Function1)NoopDevicesListener.INSTANCE;
      this.doneListener = (Function0)NoopDoneListener.INSTANCE;
   }
}
