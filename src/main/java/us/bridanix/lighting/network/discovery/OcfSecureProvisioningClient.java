/*
 * Takes a single OCF device at a known IP address into ownership using the Just Works method, and
 * reports the outcome through OcfProvisioningListener. startProvisioning opens the provisioning
 * database, sets the mutual-verification options and clears the number listeners, then runs
 * discovery on the caller's thread. When a matching device is found, this object is the transfer
 * callback, so the result arrives later in doOwnershipTransferListener. The listener field is
 * shared by all of these paths. stopProvisioning clears the listener and closes provisioning, so
 * any callback arriving after that is dropped.
 */
package us.bridanix.lighting.network.discovery;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import org.iotivity.base.MVJustWorksOptionMask;
import org.iotivity.base.OcException;
import org.iotivity.base.OcSecureResource;
import org.iotivity.base.OxmType;
import org.iotivity.base.ProvisionResult;

import kotlin.text.StringsKt;

import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.FileUtil;
import us.bridanix.lighting.util.Logger;

public final class OcfSecureProvisioningClient implements OcSecureResource.DoOwnershipTransferListener {
    private static final String logTag;
    /**
     * Cancelled by stopProvisioning while still active.
     */
    private final Job job = JobKt.Job(null);
    /**
     * Receives every success or failure. When it is null, outcomes are only logged.
     */
    private OcfProvisioningListener ocfProvisioningListener;

    public interface OcfProvisioningListener {
        void onFailure(String message);

        void onSuccess();
    }

    static {
        logTag = OcfSecureProvisioningClient.class.getSimpleName();
    }

    public final void setProvisioningListener(OcfProvisioningListener ocfProvisioningListener) {
        this.ocfProvisioningListener = ocfProvisioningListener;
    }

    // Tries up to five discovery rounds before reporting failure to the listener.
    private final void discoverAndTransferOwnership(String ipAddress) {
        // Each round is a blocking unicast discovery with a 10-second wait. An OcException,
        // including one from the status getters, ends only the current round.
        for (int i = 1; i <= 5; i++) {
            try {
                String tag = logTag;
                Logger.debug(tag, "discovering unowned devices (attempt " + i + ")...");
                List<OcSecureDevice> unownedDevices = OcProvisioningKt.discoverUnownedDevices(ipAddress, 10);
                if (!unownedDevices.isEmpty()) {
                    Logger.debug(tag, unownedDevices.size() + " unowned devices found, looking for IP address: " + ipAddress);
                    int deviceIndex = 0;
                    for (OcSecureDevice ocSecureDevice : unownedDevices) {
                        Logger.debug(tag, "Device " + (deviceIndex + 1) + " - ID: " + ocSecureDevice.getDeviceId());
                        Logger.debug(tag, "Device " + (deviceIndex + 1) + " - IP address: " + ocSecureDevice.getIpAddress());
                        // Only a device whose reported IP equals the requested address exactly is
                        // transferred. The check is null-safe, and any other devices found are
                        // skipped.
                        if (Intrinsics.areEqual(ocSecureDevice.getIpAddress(), ipAddress)) {
                            Logger.debug(tag, "Unowned device found!");
                            Logger.debug(tag, "Attempting to transfer ownership for device " + ocSecureDevice.getDeviceId() + " with status " + ocSecureDevice.getDeviceStatus() + " and ownership " + ocSecureDevice.getOwnedStatus());
                            OcProvisioningKt.setOwnershipTransferCallback(OxmType.OIC_JUST_WORKS, null);
                            // Returns right after starting the transfer. The outcome arrives
                            // asynchronously in doOwnershipTransferListener, so no failure is
                            // reported here.
                            ocSecureDevice.doOwnershipTransfer(this);
                            return;
                        }
                        deviceIndex++;
                    }
                } else {
                    Logger.debug(tag, "No unowned devices present");
                }
            } catch (OcException e) {
                Logger.errorWithException(logTag, "doOwnership() error", e);
            }
        }
        // Reached only when none of the five rounds found a matching device.
        OcfProvisioningListener ocfProvisioningListener = this.ocfProvisioningListener;
        if (ocfProvisioningListener != null) {
            ocfProvisioningListener.onFailure("OCF provisioning failed");
        }
    }

    public final void startProvisioning(String ipAddress, OcfProvisioningListener ocfProvisioningListener) {
        String tag = logTag;
        Logger.debug(tag, "startProvisioning()...");
        setProvisioningListener(ocfProvisioningListener);
        try {
            File filesDir = AppResources.getAppContext().getFilesDir();
            // Derives the database directory by replacing "files" with "databases" in the app's
            // files path, for example /x/app/files becomes /x/app/databases.
            String databaseDir = StringsKt.replace(filesDir.getAbsolutePath(), "files", "databases", false);
            FileUtil.createDirectory(databaseDir + "/");
            OcProvisioningKt.initProvisioning(databaseDir + "/" + "Pdm.db");
            // Requests both display and confirm of the mutual verification number. The next two
            // calls then remove the listeners for those steps.
            EnumSet optionMask = EnumSet.of(MVJustWorksOptionMask.DISPLAY_MUTUAL_VERIF_NUM, MVJustWorksOptionMask.CONFIRM_MUTUAL_VERIF_NUM);
            int res = OcProvisioningKt.setMutualVerifyOptions(optionMask);
            Logger.info(tag, Intrinsics.stringPlus("OcProvisioningHelper.setMVJustWorksOptions returned = ", Integer.valueOf(res)));
            OcProvisioningKt.unsetDisplayNumListener();
            OcProvisioningKt.unsetConfirmNumListener();
        } catch (OcException e) {
            // On a setup failure the listener passed in is told directly, and discovery never
            // starts.
            Logger.errorWithException(logTag, "Unable to initialize provisioning", e);
            if (ocfProvisioningListener != null) {
                ocfProvisioningListener.onFailure("OCF provisioning failed");
            }
            return;
        }
        Logger.debug(tag, "starting doOwnership()...");
        discoverAndTransferOwnership(ipAddress);
    }

    public final void stopProvisioning() {
        Logger.debug(logTag, "stopProvisioning()...");
        try {
            if (this.job.isActive()) {
                this.job.cancel((java.util.concurrent.CancellationException) null);
            }
            // The listener is cleared before closing, so no outcome is delivered once stop has
            // begun.
            clearProvisioningListener();
            OcProvisioningKt.closeProvisioning();
        } catch (OcException e) {
            Logger.error(logTag, e.getMessage());
        }
    }

    @Override
    public void doOwnershipTransferListener(List<ProvisionResult> provisionResultList, int status) {
        // An empty result list gives no device ID to report, so it counts as a failure.
        if (provisionResultList.isEmpty()) {
            Logger.error(logTag, "Ownership Transfer Failed for unknown DeviceId");
            OcfProvisioningListener ocfProvisioningListener = this.ocfProvisioningListener;
            if (ocfProvisioningListener != null) {
                ocfProvisioningListener.onFailure("Ownership Transfer Failed");
            }
        } else {
            ProvisionResult res = provisionResultList.get(0);
            // Only status 1 counts as failure. Any other status counts as success, and only the
            // first result's device ID is logged.
            if (status == 1) {
                Logger.error(logTag, "Ownership Transfer Failed for " + res.getDevId());
                OcfProvisioningListener ocfProvisioningListener2 = this.ocfProvisioningListener;
                if (ocfProvisioningListener2 != null) {
                    ocfProvisioningListener2.onFailure("Ownership Transfer Failed");
                }
            } else {
                Logger.info(logTag, "Ownership Transfer Successful for " + res.getDevId());
                OcfProvisioningListener ocfProvisioningListener3 = this.ocfProvisioningListener;
                if (ocfProvisioningListener3 != null) {
                    ocfProvisioningListener3.onSuccess();
                }
            }
        }
    }

    public final void clearProvisioningListener() {
        this.ocfProvisioningListener = null;
    }
}
