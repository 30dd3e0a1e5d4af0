/*
 * Drives a switch device's power. setEnabled and setPowerAndSync both go through toggleSwitch,
 * which hands a Device.Setter and a sync flag to the inherited applySetter. The setter writes the
 * POWER flag on the shared view model when that model is active, then waits on the optional
 * BooleanSyncResult. It reports the outcome to OnboardingController and stops a StopWatch labelled
 * with the on/off value. Power and fault reads come from the same view model, and the base class
 * receives every collaborator passed to the constructor.
 */
package us.bridanix.lighting.device;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import us.bridanix.lighting.cloud2.EliotDeviceHelper;
import us.bridanix.lighting.cloud2.ServiceCatalogImpl;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.model.OcfKey;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.DeviceManager;
import us.bridanix.lighting.util.FirmwareVersions;
import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.Metric;
import us.bridanix.lighting.util.OnboardingController;
import us.bridanix.lighting.util.PlantHolder;
import us.bridanix.lighting.util.StopWatch;
import us.bridanix.lighting.view.AttributeDevice;
import us.bridanix.lighting.view.SwitchDevice;

public final class SwitchController extends BaseDevice implements SwitchDevice {
   /**
    * The same view model is also passed to the base class, and getViewModel returns it for every
    * read and write below.
    */
   private final DeviceViewModel viewModel;

   static {
      // Only asserts that the simple name is non-null; the value is not stored anywhere.
      Intrinsics.checkExpressionValueIsNotNull(SwitchController.class.getSimpleName(), "Switch::class.java.simpleName");
   }

   /**
    * Hands the collaborators to BaseDevice in a different order from this parameter list, with
    * itemsHelper placed before eliotDeviceHelper; the null checks run after the super call.
    */
   public SwitchController(DeviceViewModel viewModel, AppPreferences cacheHelper, LocalBroadcastHelper broadcastHelper, EliotDeviceHelper eliotDeviceHelper, PlantHolder webSocketHelper, ServiceCatalogImpl serviceCatalogImpl, DeviceManager itemsHelper, SyncAlert.Companion syncAlert) {
      super(viewModel, cacheHelper, broadcastHelper, itemsHelper, eliotDeviceHelper, webSocketHelper, serviceCatalogImpl, syncAlert);
      Intrinsics.checkParameterIsNotNull(viewModel, "viewModel");
      Intrinsics.checkParameterIsNotNull(cacheHelper, "cacheHelper");
      Intrinsics.checkParameterIsNotNull(broadcastHelper, "broadcastHelper");
      Intrinsics.checkParameterIsNotNull(eliotDeviceHelper, "eliotDeviceHelper");
      Intrinsics.checkParameterIsNotNull(webSocketHelper, "webSocketHelper");
      Intrinsics.checkParameterIsNotNull(serviceCatalogImpl, "serviceCatalogImpl");
      Intrinsics.checkParameterIsNotNull(itemsHelper, "itemsHelper");
      Intrinsics.checkParameterIsNotNull(syncAlert, "syncAlert");
      this.viewModel = viewModel;
   }

   // Each bit set in mask replaces the matching argument with its shared default instance.
   public SwitchController(DeviceViewModel viewModel, AppPreferences cacheHelper, LocalBroadcastHelper broadcastHelper, EliotDeviceHelper eliotDeviceHelper, PlantHolder webSocketHelper, ServiceCatalogImpl serviceCatalogImpl, DeviceManager itemsHelper, SyncAlert.Companion syncAlert, int mask, DefaultConstructorMarker marker) {
      // Bit 1 is never tested, so viewModel is always used as given; for example, mask 6 swaps in
      // the shared AppPreferences and LocalBroadcastHelper and keeps every other argument.
      this(viewModel,
              (mask & 2) != 0 ? AppPreferences.instance : cacheHelper,
              (mask & 4) != 0 ? LocalBroadcastHelper.INSTANCE : broadcastHelper,
              (mask & 8) != 0 ? EliotDeviceHelper.INSTANCE : eliotDeviceHelper,
              (mask & 16) != 0 ? PlantHolder.INSTANCE : webSocketHelper,
              (mask & 32) != 0 ? ServiceCatalogImpl.instance : serviceCatalogImpl,
              (mask & 64) != 0 ? DeviceManager.instance : itemsHelper,
              (mask & 128) != 0 ? SyncAlert.Companion : syncAlert);
   }

   /**
    * Returns whatever applySetter returns for the setter below. sync passes straight through, and
    * the setter captures on so the flag write and the metric label always agree.
    */
   private final boolean toggleSwitch(final boolean on, final boolean sync) {
      // The metric is picked from hasConfig() (local or cloud control) when the toggle starts.
      final Metric metric = this.hasConfig() ? Metric.OCFSwitchToggled : Metric.CloudSwitchToggled;
      // Created before applySetter and stopped inside the setter with the same metric that was
      // chosen here.
      final StopWatch stopWatch = new StopWatch(null, metric);
      return this.applySetter(sync, new Device.Setter() {
         @Override
         public final boolean apply(BooleanSyncResult result) {
            // An inactive view model gets no write; a non-null result is instead given false
            // before the wait below.
            if (SwitchController.this.getViewModel().isActive()) {
               AttributeDevice.DefaultImpls.setFlag$default(SwitchController.this.getViewModel(), OcfKey.POWER, on, result, null, 8, null);
            } else if (result != null) {
               result.sendBooleanResult(false);
            }

            boolean success;
            if (result != null) {
               // Success is whatever the result reports when waited on with the 5000 timeout
               // argument; with no result object nothing is awaited and the toggle counts as a
               // success.
               success = result.awaitSuccessWithTimeout(5000);
            } else {
               success = true;
            }

            // Onboarding reporting sees every outcome, including toggles attempted while the view
            // model was inactive.
            if (success) {
               OnboardingController.reportToggleDeviceSuccess();
            } else {
               OnboardingController.reportToggleDeviceFailure();
            }

            // For on == true the stopwatch receives {"Switch Toggled": "On"}, and for false
            // {"Switch Toggled": "Off"}.
            Map flags = MapsKt.mapOf(TuplesKt.to("Switch Toggled", on ? "On" : "Off"));
            stopWatch.stop(metric, flags);
            return success;
         }
      });
   }

   @Override
   public boolean isEnabled() {
      // Reads the view model's current power state, not the value last passed to setEnabled.
      return this.getViewModel().isPowerOn();
   }

   @Override
   public boolean isValid() {
      // Validity is exactly the canToggle test.
      return this.canToggle();
   }

   @Override
   public boolean canToggle() {
      // Toggling is allowed only while firmware is current and the load is not faulted.
      return !FirmwareVersions.isOutdated(this.getDeviceId()) && !this.isLoadFaulted();
   }

   public boolean isLoadFaulted() {
      return this.getViewModel().isLoadFaulted();
   }

   @Override
   public void setEnabled(boolean on) {
      // Toggles without sync and discards the success value.
      this.toggleSwitch(on, false);
   }

   @Override
   public boolean setPowerAndSync(boolean on) {
      // Takes the same path as setEnabled but passes sync as true and returns the setter's
      // success.
      return this.toggleSwitch(on, true);
   }

   @Override
   public DeviceViewModel getViewModel() {
      return this.viewModel;
   }
}
