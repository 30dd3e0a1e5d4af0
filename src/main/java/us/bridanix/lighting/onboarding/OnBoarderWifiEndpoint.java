/*
 * Carries an endpoint device through Wi-Fi onboarding, using an OnboardingModule built from a QR
 * code as the shared record of its MAC address, product code and detail string. verifyConnection
 * joins the access point the device exposes, while scanAccessPoints and connectWithEncryption
 * fetch nearby networks and send credentials through a WiFiOnBoardingManager. findDeviceIp races
 * mDNS against repeated OCF searches for the device's address, and provisionWithIp commissions the
 * device at that address. Step labels go to the status listener through setSteps and results
 * through onStepComplete. findDeviceIp keeps its result in discoveredIp and in the module's
 * subtitle.
 */
package us.bridanix.lighting.onboarding;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import us.bridanix.ambient.R;
import us.bridanix.lighting.Application;
import us.bridanix.lighting.cloud.AppConfigHelper;
import us.bridanix.lighting.presenter.MacAddress;
import us.bridanix.lighting.device.LocalResourceItem;
import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.ApiResponse;
import us.bridanix.lighting.model.DeviceTag;
import us.bridanix.lighting.model.Instruction;
import us.bridanix.lighting.network.discovery.MdnsAddressResolver;
import us.bridanix.lighting.network.discovery.WiFiOnBoardingApiHandler;
import us.bridanix.lighting.network.discovery.WiFiOnBoardingManager;
import us.bridanix.lighting.util.BooleanSyncResult;
import us.bridanix.lighting.util.CommissioningUtils;
import us.bridanix.lighting.util.FirmwareVersions;
import us.bridanix.lighting.util.LogUtilsKt;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.OCFHelper;
import us.bridanix.lighting.util.OnBoardingUtils;
import us.bridanix.lighting.util.OnboardingModule;
import us.bridanix.lighting.util.QrUtils;
import us.bridanix.lighting.util.SyncResult;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.view.SelectionCallback;
import us.bridanix.lighting.view.SettingToggles;

public final class OnBoarderWifiEndpoint extends OnBoarder {
    /**
     * Product-specific instructions that getDefaultInstructions picks by the module's two-letter
     * title code; they are built in the static initializer.
     */
    private static final Instruction INSTRUCTION_ID;
    private static final Instruction INSTRUCTION_IR;
    private static final Instruction INSTRUCTION_IS;
    private static final Instruction INSTRUCTION_OS;
    private static final Instruction INSTRUCTION_PD;
    private static final Instruction INSTRUCTION_PS;
    private static final String TAG;
    /**
     * IP found by the latest findDeviceIp run; it is reset to null at the start of each run and
     * stays null when neither search answers in time.
     */
    private String discoveredIp;

    /**
     * Handles the exchanges with the device once the phone is on its access point: the connection
     * check, the network list and credential sending; created in the constructor from the same
     * module.
     */
    private final WiFiOnBoardingManager wifiHelper;
    /**
     * Used when there is no module or the module has no title; a title that matches no known code
     * yields an empty list instead.
     */
    private static final Instruction INSTRUCTION_DEFAULT = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_plug_in_switch);
    
    /**
     * Access point for building a module from a QR code through fromQrCode.
     */
    public static final OnBoarderWifiEndpoint.Companion COMPANION = new OnBoarderWifiEndpoint.Companion((DefaultConstructorMarker) null);

    /**
     * The module's generic slots carry device data: detail is the device tag, and it is also what
     * the version checks below read. All these getters return null when there is no module.
     */
    @Override
    public String getDeviceTag() {
        final OnboardingModule module = this.getModule();
        return module != null ? module.getDetail() : null;
    }
    
    @Override
    public String getInfineonFirmwareVersion() {
        // The footer slot holds the firmware version reported here.
        final OnboardingModule module = this.getModule();
        return (module != null) ? module.getFooter() : null;
    }

    @Override
    public String getModelId() {
        // The extra slot holds the model id; provisionWithIp also derives the DeviceTag from it.
        final OnboardingModule module = this.getModule();
        return (module != null) ? module.getExtra() : null;
    }
    
    /**
     * True when the config holds no firmware version; otherwise true only if that version equals
     * the module's detail string, so a set version with no module gives false.
     */
    @Override
    public boolean matchesCurrentNetwork() {
        final AppConfigHelper config = AppConfigHelper.instance;
        boolean b = true;
        if (config.getFirmwareVersion() != null) {
            final String firmwareVersion = config.getFirmwareVersion();
            final OnboardingModule module = this.getModule();
            b = Intrinsics.areEqual((Object) firmwareVersion, (Object) ((module != null) ? module.getDetail() : null));
        }
        return b;
    }
    
    /**
     * findDeviceIp overwrites the subtitle with the discovered IP, or with null on failure, so
     * after discovery this returns that value.
     */
    @Override
    public String getDeviceName() {
        final OnboardingModule module = this.getModule();
        return (module != null) ? module.getSubtitle() : null;
    }
    
    /**
     * Version gate applied to the module's detail string, with the extra flag passed as true.
     */
    @Override
    public boolean isModelSupported() {
        final OnboardingModule module = this.getModule();
        return FirmwareVersions.isV1_1OrNewer((module != null) ? module.getDetail() : null, true);
    }
    
    /**
     * Publishes five step labels, then commissions the device at ipAddress using the module's
     * title, the DeviceTag derived from extra, the MAC address and the detail string. When the
     * version check on detail fails, it logs and returns true without commissioning and without
     * completing any step.
     */
    @Override
    public boolean provisionWithIp(final String ipAddress, final LocalResourceItem localResourceItem) {
        Intrinsics.checkParameterIsNotNull(ipAddress, "ipAddress");
        final ArrayList<String> list = new ArrayList<String>();
        list.add(Application.Companion.getContext().getString(R.string.amb_ocf_provisioning));
        list.add(Application.Companion.getContext().getString(R.string.amb_waiting_for_device));
        list.add(Application.Companion.getContext().getString(R.string.amb_get_commission));
        list.add(Application.Companion.getContext().getString(R.string.amb_sending_commission));
        list.add(Application.Companion.getContext().getString(R.string.amb_sending_keys));
        this.getStatusListener().setSteps(list);
        final OnboardingModule firmwareModule = this.getModule();
        if (!FirmwareVersions.isV1_1_0_8OrNewerOrNull((firmwareModule != null) ? firmwareModule.getDetail() : null)) {
            Logger.debug(OnBoarderWifiEndpoint.TAG, "Endpoint does not support OCF secure provisioning");
            return true;
        }
        final OnboardingModule titleModule = this.getModule();
        final String title = (titleModule != null) ? titleModule.getTitle() : null;
        final DeviceTag.Companion companion = DeviceTag.Companion;
        final OnboardingModule tagModule = this.getModule();
        final DeviceTag byUrl = companion.getDeviceTag((tagModule != null) ? tagModule.getExtra() : null);
        final OnboardingModule macModule = this.getModule();
        // A missing module or MAC aborts with a checked Exception thrown without declaration, so
        // the caller gets an exception rather than false.
        if (macModule == null) {
            throw sneakyThrow(new Exception("Failed to doCommissionDevice(), due to null macAddress."));
        }
        final MacAddress macAddress = macModule.getContent();
        if (macAddress == null) {
            throw sneakyThrow(new Exception("Failed to doCommissionDevice(), due to null macAddress."));
        }
        final OnboardingModule detailModule = this.getModule();
        String detail;
        if (detailModule != null) {
            detail = detailModule.getDetail();
        }
        else {
            detail = null;
        }
        // An absent detail string is passed on as empty so commissionDevice never receives null
        // here.
        if (detail == null) {
            detail = "";
        }
        // Each of the five callback setters forwards its flag to onStepComplete, matching the five
        // labels above in number; the method returns commissionDevice's own boolean.
        return CommissioningUtils.commissionDevice(null, byUrl, title, ipAddress, macAddress, detail, new SettingToggles() {
            @Override
            public void setThird(boolean success) {
                OnBoarderWifiEndpoint.this.getStatusListener().onStepComplete(success);
            }

            @Override
            public void setFifth(boolean success) {
                OnBoarderWifiEndpoint.this.getStatusListener().onStepComplete(success);
            }

            @Override
            public void setSecond(boolean success) {
                OnBoarderWifiEndpoint.this.getStatusListener().onStepComplete(success);
            }

            @Override
            public void setFirst(boolean success) {
                OnBoarderWifiEndpoint.this.getStatusListener().onStepComplete(success);
            }

            @Override
            public void setFourth(boolean success) {
                OnBoarderWifiEndpoint.this.getStatusListener().onStepComplete(success);
            }
        });
    }
    
    /**
     * Joins the device's access point and then asks wifiHelper to connect to the device. It
     * returns false at once without a module, and returns false without trying anything when the
     * module has no MAC. Two labels are published, but a step completes only on full success; on
     * failure no step is completed.
     */
    @Override
    public boolean verifyConnection(final Function1<? super String, Unit> displaySyncAlert) {
        boolean b = false;
        Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
        if (this.getModule() == null) {
            return false;
        }
        Logger.debug(OnBoarderWifiEndpoint.TAG, "Connect to device");
        final ArrayList<String> list = new ArrayList<String>();
        list.add(Application.Companion.getContext().getString(R.string.amb_connecting_to_device));
        list.add(Application.Companion.getContext().getString(R.string.amb_looking_for_networks));
        this.getStatusListener().setSteps(list);
        final OnboardingModule module = this.getModule();
        String plainAddress = null;
        if (module != null) {
            final MacAddress macAddress = module.getContent();
            if (macAddress != null) {
                plainAddress = macAddress.getPlainAddress();
            }
        }
        if (plainAddress != null) {
            final String tag = OnBoarderWifiEndpoint.TAG;
            final StringBuilder sb = new StringBuilder();
            sb.append("BRIDANIX_");
            sb.append(plainAddress);
            // The device exposes its own access point named after its MAC address.
            final boolean connected = NetworkHelper.connectToNetwork(sb.toString(), null, null, 60000, true, displaySyncAlert);
            // wifiHelper is tried only after the access point join succeeded; otherwise b stays
            // false.
            if (connected) {
                b = this.wifiHelper.connectToDevice(displaySyncAlert);
            }
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Endpoint wifi connection -- Result = ");
            sb2.append(b);
            Logger.debug(tag, sb2.toString());
            if (b) {
                this.getStatusListener().onStepComplete(true);
            }
        }
        return b;
    }
    
    /**
     * Runs device discovery. It clears the previous IP,
     * searches by mDNS and OCF in parallel for up to 60 s, and returns the IP found or null.
     */
    @Override
    public String findDeviceIp() {
        // Reset first so a failed run cannot hand back an IP from an earlier run.
        this.discoveredIp = null;
        final String tag = OnBoarderWifiEndpoint.TAG;
        Logger.debug(tag, "doDiscoverDevice()");
        // mDNS and OCF discovery race; whichever finds the device first supplies its IP.
        final SyncResult<String> syncResult = new SyncResult<String>();
        // mDNS thread: it looks the MAC up once and sends only on success, so a miss leaves the
        // race to OCF or the overall timeout. A missing module or MAC throws on this background
        // thread, not to the caller of findDeviceIp.
        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Logger.debug(OnBoarderWifiEndpoint.TAG, "Starting up mDNS discovery...");
                final OnboardingModule module = OnBoarderWifiEndpoint.this.getModule();
                if (module != null) {
                    final MacAddress macAddress = module.getContent();
                    if (macAddress != null) {
                        final InetAddress address = MdnsAddressResolver.INSTANCE.findAddress(macAddress, 60000);
                        if (address != null) {
                            Logger.info(OnBoarderWifiEndpoint.TAG, "mDNS discovered IP address: " + LogUtilsKt.mask(address.getHostAddress()));
                            syncResult.sendResult(SyncResult.Status.SUCCESS, address.getHostAddress());
                        } else {
                            Logger.info(OnBoarderWifiEndpoint.TAG, "mDNS did not discover IP address");
                        }
                        return Unit.INSTANCE;
                    }
                }
                throw sneakyThrow(new Exception("Failed to doDiscoverDevice(), due to null Mac Address."));
            }
        });
        Logger.debug(tag, "Starting up OCF discovery...");
        // Wait for one OCF attempt, doubled after each try: 1 s, 2 s, 4 s, 8 s, 16 s add up to 31
        // s, so roughly the sixth attempt (32 s) is still waiting when the 60 s overall wait ends.
        final IntRef timeout = new IntRef();
        timeout.element = 1000;
        // Held in an ObjectRef so the function can reach itself for retries; each retry is a
        // nested call on the same background thread.
        final ObjectRef<Function0<Unit>> ocfDiscovery = new ObjectRef<Function0<Unit>>();
        ocfDiscovery.element = null;
        ocfDiscovery.element = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Logger.debug(OnBoarderWifiEndpoint.TAG, "Finding Items via OCF");
                final SyncResult<LocalResourceItem> itemResult = new SyncResult<LocalResourceItem>();
                // Each search reports a batch of resources; the first whose MAC equals the
                // module's MAC completes this attempt's itemResult and ends the loop. A null batch
                // is only logged.
                OCFHelper.findResources("", new OCFHelper.ResourcesCallback() {
                    @Override
                    public synchronized void onResourcesFound(List<? extends LocalResourceItem> list) {
                        if (list == null) {
                            Logger.debug(OnBoarderWifiEndpoint.TAG, "OCF did not discover any items.");
                            return;
                        }
                        for (LocalResourceItem item : list) {
                            Logger.debug(OnBoarderWifiEndpoint.TAG, "OCF discovered items...");
                            Logger.verbose(OnBoarderWifiEndpoint.TAG, "foundItems -- " + LogUtilsKt.mask(item + " - " + item.getIpAddress() + " - " + item.getMacAddress()));
                            final OnboardingModule logModule = OnBoarderWifiEndpoint.this.getModule();
                            Logger.verbose(OnBoarderWifiEndpoint.TAG, "macaddress of new device -- " + LogUtilsKt.mask(String.valueOf(logModule != null ? logModule.getContent() : null)));
                            final OnboardingModule module = OnBoarderWifiEndpoint.this.getModule();
                            final MacAddress macAddress = module != null ? module.getContent() : null;
                            if (Intrinsics.areEqual(macAddress, item.getMacAddress())) {
                                Logger.debug(OnBoarderWifiEndpoint.TAG, "Resource with matching MAC found!");
                                Logger.info(OnBoarderWifiEndpoint.TAG, "OCF discovered IP address: " + LogUtilsKt.mask(item.getIpAddress()));
                                itemResult.sendResult(SyncResult.Status.SUCCESS, item);
                                break;
                            }
                        }
                    }
                });
                // itemResult is new for each attempt, so this waits only for a match from the
                // current search.
                final SyncResult.Status status = itemResult.awaitWithTimeout(timeout.element);
                // Each retry waits twice as long as the previous attempt.
                timeout.element *= 2;
                // A match forwards the resource's IP to the shared result; otherwise a new attempt
                // starts only while the shared result is still pending, that is, while neither
                // mDNS nor an earlier attempt has answered and the overall wait has not been
                // aborted.
                if (status == SyncResult.Status.SUCCESS) {
                    final LocalResourceItem item = (LocalResourceItem) itemResult.getResult();
                    syncResult.sendResult(SyncResult.Status.SUCCESS, item != null ? item.getIpAddress() : null);
                } else if (syncResult.isPending()) {
                    final Function0<Unit> retry = ocfDiscovery.element;
                    if (retry != null) {
                        retry.invoke();
                    }
                }
                return Unit.INSTANCE;
            }
        };
        // Starts the first OCF attempt on its own background thread, so the OCF search runs
        // alongside the mDNS thread.
        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ocfDiscovery.element.invoke();
                return Unit.INSTANCE;
            }
        });
        // Blocks the caller for up to 60 s or until either search reports. The returned status is
        // not used; failure is judged below only by a null result.
        syncResult.awaitWithTimeout(60000L);
        // ends the OCF retries, which go on while the result is pending
        syncResult.abort();
        this.discoveredIp = (String) syncResult.getResult();
        final OnboardingModule module = this.getModule();
        if (module != null) {
            // The subtitle is overwritten even with null, so getDeviceName reflects the outcome of
            // the latest run.
            module.setSubtitle(this.discoveredIp);
        }
        final String discoveredIp = this.discoveredIp;
        if (discoveredIp != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("IP of new device is: ");
            sb.append(LogUtilsKt.mask(String.valueOf(this.discoveredIp)));
            Logger.debug(tag, sb.toString());
        }
        else {
            Logger.error(tag, "Error finding IP address");
        }
        System.currentTimeMillis();
        // The step completes only when an IP was found; a failed run leaves it pending.
        if (this.discoveredIp != null) {
            this.getStatusListener().onStepComplete(true);
        }
        return this.discoveredIp;
    }
    
    /**
     * Returns at most one instruction, chosen by the module's title code: ID, IS, PD, PS, OS and
     * IR each map to their product drawable. No module or no title gives the default instruction,
     * and any other code gives an empty list. For example, title "OS" hashes to 79*31+83 = 2532,
     * passes equals, and yields INSTRUCTION_OS.
     */
    @Override
    public ArrayList<Instruction> getDefaultInstructions() {
        final ArrayList<Instruction> list = new ArrayList<Instruction>();
        Instruction instruction;
        if (this.getModule() != null) {
            final OnboardingModule module = this.getModule();
            String title = null;
            readTitle: {
                if (module != null) {
                    title = module.getTitle();
                    break readTitle;
                }
                title = null;
            }
            if (title != null) {
                final OnboardingModule module2 = this.getModule();
                String s;
                if (module2 != null) {
                    s = module2.getTitle();
                }
                else {
                    s = null;
                }
                if (s == null) {
                    return list;
                }
                // Switches on the hash first and then confirms with equals, because different
                // strings can share a hash code.
                switch (s.hashCode()) {
                    default: {
                        return list;
                    }
                    case 2548: {
                        if (s.equals("PD")) {
                            instruction = OnBoarderWifiEndpoint.INSTRUCTION_PD;
                            break;
                        }
                        return list;
                    }
                    case 2532: {
                        if (s.equals("OS")) {
                            instruction = OnBoarderWifiEndpoint.INSTRUCTION_OS;
                            break;
                        }
                        return list;
                    }
                    case 2563: {
                        if (s.equals("PS")) {
                            instruction = OnBoarderWifiEndpoint.INSTRUCTION_PS;
                            break;
                        }
                        return list;
                    }
                    case 2346: {
                        if (s.equals("IS")) {
                            instruction = OnBoarderWifiEndpoint.INSTRUCTION_IS;
                            break;
                        }
                        return list;
                    }
                    case 2345: {
                        if (s.equals("IR")) {
                            instruction = OnBoarderWifiEndpoint.INSTRUCTION_IR;
                            break;
                        }
                        return list;
                    }
                    case 2331: {
                        if (s.equals("ID")) {
                            instruction = OnBoarderWifiEndpoint.INSTRUCTION_ID;
                            break;
                        }
                        return list;
                    }
                }
            }
            else {
                instruction = OnBoarderWifiEndpoint.INSTRUCTION_DEFAULT;
            }
        }
        else {
            instruction = OnBoarderWifiEndpoint.INSTRUCTION_DEFAULT;
        }
        list.add(instruction);
        return list;
    }
    
    /**
     * Delegates the scan to wifiHelper and returns its response unchanged; the response is only
     * masked in the log.
     */
    @Override
    public ApiResponse<ArrayList<ApInfo>> scanAccessPoints(final Function1<? super String, Unit> displaySyncAlert) {
        Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
        Logger.debug(OnBoarderWifiEndpoint.TAG, "Getting list of access points");
        final ApiResponse<ArrayList<ApInfo>> e = this.wifiHelper.fetchWifiList(displaySyncAlert);
        final String tag = OnBoarderWifiEndpoint.TAG;
        final StringBuilder sb = new StringBuilder();
        sb.append("Access points retrieved. Result = ");
        sb.append(LogUtilsKt.mask(String.valueOf(e)));
        Logger.debug(tag, sb.toString());
        return e;
    }
    
    /**
     * Publishes two labels, sends the credentials to the device and waits up to 60 s for it to
     * report joining the network. Nothing signals the fresh BooleanSyncResult objects, so those
     * calls serve only as waits of up to 1 s before and after the exchange.
     */
    @Override
    public boolean connectWithEncryption(final String ssid, final String password, final String encryption, final Function1<? super String, Unit> displaySyncAlert) {
        Intrinsics.checkParameterIsNotNull(ssid, "ssid");
        Intrinsics.checkParameterIsNotNull(encryption, "encryption");
        Intrinsics.checkParameterIsNotNull(displaySyncAlert, "displaySyncAlert");
        new BooleanSyncResult().awaitSuccessWithTimeout(1000L);
        final ArrayList<String> list = new ArrayList<String>();
        list.add(Application.Companion.getContext().getString(R.string.amb_sending_wifi_credentials));
        list.add(Application.Companion.getContext().getString(R.string.amb_finding_device));
        this.getStatusListener().setSteps(list);
        Logger.debug(OnBoarderWifiEndpoint.TAG, "Sending access point credentials to the device");
        final BooleanSyncResult booleanSyncResult = new BooleanSyncResult();
        // Counts resends: after each failure, while fewer than 3 resends have been made, it waits
        // 5 s and sends again. The device therefore gets at most 4 attempts before false is
        // reported.
        final IntRef retries = new IntRef();
        retries.element = 0;
        this.wifiHelper.sendWifiCredentials(ssid, password, new WiFiOnBoardingApiHandler.WiFiConnectionListener() {
            @Override
            public void onSuccess() {
                Logger.debug(OnBoarderWifiEndpoint.TAG, "WiFi device connected to access point successfully -- " + LogUtilsKt.mask(ssid));
                booleanSyncResult.sendBooleanResult(Boolean.TRUE);
            }

            @Override
            public void onFailure(String error) {
                if (retries.element < 3) {
                    Logger.error(OnBoarderWifiEndpoint.TAG, "Failure attempting to connect device to WiFi, attempting to retry.  Error = " + error);
                    new BooleanSyncResult().awaitSuccessWithTimeout(5000L);
                    retries.element++;
                    // Passes this same listener, so the resend's outcome comes back here and the
                    // retry count carries over.
                    OnBoarderWifiEndpoint.this.wifiHelper.sendWifiCredentials(ssid, password, this, displaySyncAlert);
                    return;
                }
                Logger.warn(OnBoarderWifiEndpoint.TAG, "Failure attempting to connect device to WiFi.  Error = " + error);
                booleanSyncResult.sendBooleanResult(Boolean.FALSE);
            }
        }, displaySyncAlert);
        // The outcome of the 60 s wait completes one step, success or not, and is also the return
        // value.
        final boolean awaitSuccessWithTimeout = booleanSyncResult.awaitSuccessWithTimeout(60000L);
        this.getStatusListener().onStepComplete(awaitSuccessWithTimeout);
        new BooleanSyncResult().awaitSuccessWithTimeout(1000L);
        return awaitSuccessWithTimeout;
    }
    
    /**
     * Checks the required arguments, signals onBoardingUtils with onDisplayChanged(true), and
     * creates the WiFiOnBoardingManager from the same module that the base class holds.
     */
    public OnBoarderWifiEndpoint(final Context context, final SelectionCallback statusListener, final OnboardingModule onBoarderModule, final OnBoardingUtils onBoardingUtils) {
        super(context, statusListener, onBoarderModule);
        Intrinsics.checkParameterIsNotNull(statusListener, "statusListener");
        Intrinsics.checkParameterIsNotNull(onBoarderModule, "onBoarderModule");
        Intrinsics.checkParameterIsNotNull(onBoardingUtils, "onBoardingUtils");
        onBoardingUtils.onDisplayChanged(true);
        this.wifiHelper = new WiFiOnBoardingManager(onBoarderModule, null, 2, null);
    }

    // Default-argument constructor: bit 8 of the mask selects the shared OnBoardingUtils.
    public OnBoarderWifiEndpoint(final Context context, final SelectionCallback statusListener, final OnboardingModule onBoarderModule, final OnBoardingUtils onBoardingUtils, final int mask, final DefaultConstructorMarker marker) {
        this(context, statusListener, onBoarderModule, (mask & 8) != 0 ? OnBoardingUtils.instance : onBoardingUtils);
    }
    
    static {
        // TAG is the class's simple name. The six product instructions share their title, counts
        // and wait text, and differ only in their drawable.
        String simpleName = OnBoarderWifiEndpoint.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull((Object)simpleName, "OnBoarderWifiEndpoint::class.java.simpleName");
        TAG = simpleName;
        INSTRUCTION_ID = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_in_wall_dimmer);
        INSTRUCTION_IS = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_in_wall_switch);
        INSTRUCTION_PD = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_plug_in_dimmer);
        INSTRUCTION_PS = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_plug_in_switch);
        INSTRUCTION_OS = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_outdoor_switch);
        INSTRUCTION_IR = new Instruction(R.string.amb_onboarding_wifi_title, 2, 4, R.string.amb_onboarding_wait_for_blink, R.drawable.onboarding_in_wall_receptacle);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original exception propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), which marks that
        // path as ending, although the method itself never returns.
        throw (T) thrown;
    }

    /**
     * Static helper reached through COMPANION; the marker constructor only forwards to the private
     * one.
     */
    public static final class Companion
    {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
        
        /**
         * Returns null for a code that QrUtils rejects. Otherwise it returns a new module whose
         * title is the code read from the QR, which getDefaultInstructions matches against the
         * product codes, and whose content is the MAC address built from the QR id.
         */
        private final OnboardingModule buildModule(String qrCode) {
            final boolean validQrCode = QrUtils.isValidQrCode(qrCode);
            if (!validQrCode) {
                final String tag = OnBoarderWifiEndpoint.TAG;
                final StringBuilder sb = new StringBuilder();
                sb.append("Invalid QR code format (new) ");
                sb.append(qrCode);
                Logger.debug(tag, sb.toString());
                return null;
            }
            final String tag2 = OnBoarderWifiEndpoint.TAG;
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Building module with code ");
            sb2.append(LogUtilsKt.mask(qrCode));
            Logger.debug(tag2, sb2.toString());
            final OnboardingModule module = new OnboardingModule();
            module.setTitle(QrUtils.getCodeFromQr(qrCode));
            module.setContent(new MacAddress(QrUtils.getIdFromQr(qrCode)));
            return module;
        }
        
        /**
         * Public entry point: it rejects a null qrCode with an exception, and returns null for a
         * code that fails validation.
         */
        public final OnboardingModule fromQrCode(final String qrCode) {
            Intrinsics.checkParameterIsNotNull(qrCode, "qrCode");
            return this.buildModule(qrCode);
        }
    }
}
