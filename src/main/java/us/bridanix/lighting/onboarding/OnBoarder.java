/*
 * Base for Wi-Fi onboarding flows. Most public WifiSetup steps first install the SyncAlert
 * describing that step's failure, then hand the work to an abstract hook a subclass implements,
 * returning its result unchanged. The alert field is the shared mutable state, so getAlert
 * reflects the last step that set one, not necessarily the step that failed. connect calls
 * NetworkHelper directly instead of a hook, and listAccessPoints sets no alert. The nested Factory
 * turns a scanned code into an OnboardingModule and, when that works, an OnBoarderWifiEndpoint.
 */
package us.bridanix.lighting.onboarding;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import us.bridanix.ambient.R;
import us.bridanix.lighting.device.LocalResourceItem;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.Instruction;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.OnboardingModule;
import us.bridanix.lighting.view.SelectionCallback;
import us.bridanix.lighting.view.WifiSetup;

public abstract class OnBoarder implements WifiSetup {
   /**
    * Shared factory instance; the marker argument only selects the public constructor.
    */
   public static final OnBoarder.Factory Factory = new OnBoarder.Factory((DefaultConstructorMarker)null);
   private static final String tag;
   /**
    * Starts as the generic failure alert built in the constructor and is replaced by each step
    * that sets its own.
    */
   private SyncAlert alert;
   private OnboardingModule serviceCatalog;
   private SelectionCallback statusListener;

   static {
      // Kept as the tag for log messages from this class.
      String simpleName = OnBoarder.class.getSimpleName();
      Intrinsics.checkExpressionValueIsNotNull(simpleName, "OnBoarder::class.java.simpleName");
      tag = simpleName;
   }

   /**
    * Only statusListener is required. A null context or module is just logged and construction
    * carries on, so getModule can return null; context is only checked, never stored.
    */
   public OnBoarder(Context context, SelectionCallback statusListener, OnboardingModule serviceCatalog) {
      Intrinsics.checkParameterIsNotNull(statusListener, "mStatusListener");
      this.statusListener = statusListener;
      this.serviceCatalog = serviceCatalog;
      this.alert = new SyncAlert(R.string.amb_onboarding_error_title, R.string.amb_failed, R.string.amb_try_again, R.string.alert_cancel, 0, 0, R.string.amb_icon_error_solid, true, true, false, true, true, true, false, null, null, null, null);
      if (context == null || this.serviceCatalog == null) {
         Logger.error(tag, "Error!  OnBoarder called with null parameters");
      }

   }

   /**
    * Returns null unless a subclass overrides it, and getInstructions passes that value through
    * unchanged.
    */
   public ArrayList<Instruction> getDefaultInstructions() {
      return null;
   }

   @Override
   public ArrayList<Instruction> getInstructions() {
      return this.getDefaultInstructions();
   }

   public final OnboardingModule getModule() {
      return this.serviceCatalog;
   }

   public final SelectionCallback getStatusListener() {
      return this.statusListener;
   }

   @Override
   public boolean provisionDevice(String ipAddress, LocalResourceItem item) {
      Intrinsics.checkParameterIsNotNull(ipAddress, "ipAddress");
      // Set before the hook runs, so getAlert shows the provisioning failure while provisionWithIp
      // runs and after it returns.
      this.setAlert(new SyncAlert(R.string.amb_onboarding_error_title, R.string.amb_provisioning_failed, R.string.amb_try_again, R.string.alert_cancel, 0, 0, R.string.amb_icon_error_solid, true, true, false, true, true, true, false, null, null, null, null));
      return this.provisionWithIp(ipAddress, item);
   }

   /**
    * The abstract hooks below do the real work of each step, and their results are returned to
    * callers unchanged.
    */
   public abstract boolean provisionWithIp(String ipAddress, LocalResourceItem item);

   public abstract boolean verifyConnection(Function1<? super String, Unit> displaySyncAlert);

   public abstract String findDeviceIp();

   @Override
   public ApiResponse<ArrayList<ApInfo>> listAccessPoints(Function1<? super String, Unit> displaySyncAlert) {
      Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
      // Unlike the other steps, listing access points leaves whatever alert is current in place.
      return this.scanAccessPoints(displaySyncAlert);
   }

   public abstract ApiResponse<ArrayList<ApInfo>> scanAccessPoints(Function1<? super String, Unit> displaySyncAlert);

   @Override
   public boolean checkConnection(Function1<? super String, Unit> displaySyncAlert) {
      Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
      // Built with 0 in the title slot, unlike the other alerts, so this one carries no onboarding
      // error title resource.
      this.setAlert(new SyncAlert(0, R.string.amb_connection_fail, R.string.amb_try_again, R.string.alert_cancel, 0, 0, R.string.amb_icon_error_solid, true, true, false, true, true, true, false, null, null, null, null));
      return this.verifyConnection(displaySyncAlert);
   }

   @Override
   public boolean connect(String ssid, String key, Function1<? super String, Unit> displaySyncAlert) {
      Intrinsics.checkParameterIsNotNull(ssid, "ssid");
      Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
      this.setAlert(new SyncAlert(R.string.amb_onboarding_error_title, R.string.amb_ap_fail_msg, R.string.amb_try_again, R.string.alert_cancel, 0, 0, R.string.amb_icon_error_solid, true, true, false, true, true, true, false, null, null, null, null));
      // Calls NetworkHelper directly with the key as given, a null third argument, 30000 and
      // false, forwarding displaySyncAlert; no subclass hook is involved.
      return NetworkHelper.connectToNetwork(ssid, key, null, 30000, false, displaySyncAlert);
   }

   @Override
   public boolean connectEncrypted(String ssid, String key, String encryption, Function1<? super String, Unit> displaySyncAlert) {
      Intrinsics.checkParameterIsNotNull(ssid, "ssid");
      // key is not checked and may be null, while ssid and encryption must be non-null.
      Intrinsics.checkParameterIsNotNull(encryption, "encryption");
      Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
      this.setAlert(new SyncAlert(R.string.amb_onboarding_error_title, R.string.amb_ap_fail_msg, R.string.amb_try_again, R.string.alert_cancel, 0, 0, R.string.amb_icon_error_solid, true, true, false, true, true, true, false, null, null, null, null));
      // Uses the same access-point failure alert as connect but delegates to the subclass hook
      // instead.
      return this.connectWithEncryption(ssid, key, encryption, displaySyncAlert);
   }

   public abstract boolean connectWithEncryption(String ssid, String key, String encryption, Function1<? super String, Unit> displaySyncAlert);

   @Override
   public String discoverDeviceIp() {
      // Calling it has a side effect: it replaces any alert an earlier step set with the
      // access-point failure alert.
      this.setAlert(new SyncAlert(R.string.amb_onboarding_error_title, R.string.amb_ap_fail_msg, R.string.amb_try_again, R.string.alert_cancel, 0, 0, R.string.amb_icon_error_solid, true, true, false, true, true, true, false, null, null, null, null));
      return this.findDeviceIp();
   }

   public final void setAlert(SyncAlert failAlert) {
      // Rejecting null keeps getAlert from ever returning null, since the constructor also sets an
      // alert.
      Intrinsics.checkParameterIsNotNull(failAlert, "failAlert");
      this.alert = failAlert;
   }

   @Override
   public SyncAlert getAlert() {
      return this.alert;
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * Both constructors build the same stateless object; the public one only adds an unused
       * marker.
       */
      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Returns null when fromQrCode yields no module for code. Otherwise it builds an
       * OnBoarderWifiEndpoint with the given context, listener and module, passing null and 8 for
       * the remaining arguments.
       */
      public final OnBoarder create(Context context, SelectionCallback statusListener, String code) {
         Intrinsics.checkParameterIsNotNull(statusListener, "statusListener");
         Intrinsics.checkParameterIsNotNull(code, "code");
         OnboardingModule module = OnBoarderWifiEndpoint.COMPANION.fromQrCode(code);
         return module != null ? new OnBoarderWifiEndpoint(context, statusListener, module, null, 8, (DefaultConstructorMarker)null) : null;
      }
   }
}
