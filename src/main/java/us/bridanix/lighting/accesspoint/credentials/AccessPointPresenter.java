/*
 * Drives the access-point picking step. It loads the network list, the SSID to highlight and a
 * fallback flag, either from saved state or from the launch intent. It then attaches a
 * CredentialsPresenter and wires that presenter's callbacks back into its own private methods. A
 * refresh fetches the Wi-Fi list on a background thread and tries once more with the fallback flag
 * flipped. Before the list reaches the UI, it tries to finish at once with a stored default
 * network. Each successful choice ends in finishWithResult, which stores or clears per-SSID
 * credentials, sets or clears the default SSID, and hands the activity an Intent with ssid,
 * password and encryption extras.
 */
package us.bridanix.lighting.accesspoint.credentials;

import android.content.Intent;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import us.bridanix.ambient.R;
import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.Encryption;
import us.bridanix.lighting.network.discovery.WiFiOnBoardingApiHandler;
import us.bridanix.lighting.ui.apcredentials.AccessPointActivity;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.ThreadHelper;

public final class AccessPointPresenter {
    @NotNull
    private final String TAG;
    @Nullable
    private ArrayList<ApInfo> accessPoints;
    @Nullable
    private String ssid;
    /**
     * Passed to each WiFiOnBoardingApiHandler. A failed fetch flips it and the flipped value is
     * kept, so later refreshes start with the setting tried last.
     */
    private boolean httpFallback;
    @NotNull
    private final AccessPointActivity activity;
    @Nullable
    private CredentialsPresenter presenter;

    @NotNull
    public final AccessPointActivity getActivity() {
        return this.activity;
    }

    /**
     * Finishes the step without asking only when the stored default SSID is among the fetched
     * networks and both a password and an encryption are stored for it. In every other case it
     * returns with no effect.
     */
    private final void autoSelectKnownNetwork(ArrayList<ApInfo> accessPoints) {
        String defaultSsid = AppPreferences.getDefaultSsid();
        boolean containsSsid;
        if (accessPoints == null) {
            containsSsid = false;
        } else {
            // Copies the SSIDs into a list sized to the input so membership can be tested with
            // contains.
            ArrayList<String> ssids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(accessPoints, 10));
            Iterator<ApInfo> iterator = accessPoints.iterator();
            while (iterator.hasNext()) {
                ssids.add(iterator.next().getSsid());
            }
            containsSsid = ssids.contains(defaultSsid);
        }
        // The explicit null test matters: contains(null) would be true whenever some network had a
        // null SSID.
        if (defaultSsid == null || !containsSsid) {
            return;
        }

        String cachedPassword = AppPreferences.getDefaultPasswordForKey(defaultSsid, null, null);
        String cachedEncryption = AppPreferences.instance.getCachedNetworkEncryption(defaultSsid, null,
                null);
        if (cachedPassword == null || cachedEncryption == null) {
            return;
        }

        // Both flags true rewrite the same stored values and keep this network as the default.
        finishWithResult(defaultSsid, cachedPassword, cachedEncryption, true, true);
    }

    /**
     * The fetch runs off the UI thread; results reach the screen through CredentialsPresenter,
     * which posts its updates to the UI thread.
     */
    private final void loadAccessPoints() {
        ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                ArrayList<ApInfo> wifiList;

                CredentialsPresenter currentPresenter =
                        AccessPointPresenter.this.presenter;
                // The scan-in-progress state shows before the network call is made.
                if (currentPresenter != null) {
                    currentPresenter.showScanInProgress();
                }

                WiFiOnBoardingApiHandler apHandler =
                        new WiFiOnBoardingApiHandler(AccessPointPresenter.this.httpFallback);
                wifiList = apHandler.getWifiList();

                // Retry once with the fallback setting toggled when no list could be fetched.
                if (wifiList == null) {
                    AccessPointPresenter accessPointPresenter = AccessPointPresenter.this;
                    // The flip is written to the field, not a local, so it survives into
                    // onSaveInstanceState and the next refresh.
                    accessPointPresenter.httpFallback = !accessPointPresenter.httpFallback;
                    apHandler = new WiFiOnBoardingApiHandler(
                            AccessPointPresenter.this.httpFallback);
                    wifiList = apHandler.getWifiList();
                }

                // If both attempts return null, null is stored and the list shown is emptied by
                // updateAccessPoints.
                AccessPointPresenter.this.accessPoints = wifiList;
                AccessPointPresenter presenterVal =
                        AccessPointPresenter.this;
                // This may finish the activity, yet the list update below still runs afterwards.
                AccessPointPresenter.this.autoSelectKnownNetwork(presenterVal.accessPoints);

                CredentialsPresenter resultPresenter = AccessPointPresenter.this.presenter;
                if (resultPresenter == null) {
                    return;
                }
                resultPresenter.updateAccessPoints(
                        AccessPointPresenter.this.accessPoints, AccessPointPresenter.this.ssid);
            }
        });
    }

    /**
     * A null SSID or null security throws RuntimeException. Open networks go through a
     * confirmation alert; secured ones open the credentials dialog through the presenter.
     */
    private final void selectAccessPoint(ApInfo ap) {
        String ssid = ap.getSsid();
        String encryption;

        if (ssid == null) {
            throw new RuntimeException("Cannot select null SSID...");
        }

        encryption = ap.getSecurity();

        if (encryption == null) {
            throw new RuntimeException("Cannot select null encryption.");
        }

        if (ap.isOpen()) {
            // The alert is resolved on a background thread, and its answer is returned directly by
            // resolveSyncResult.
            ThreadHelper.runOnBackgroundThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    SyncAlert alert = new SyncAlert(
                            R.string.open_network_alert_title,
                            R.string.open_network_alert_message,
                            R.string.ok, R.string.amb_cancel, 0, 0, R.string
                            .amb_icon_warning_solid, true, true, false, true, true,
                            false, false,
                            null, null, null, null);

                    AccessPointPresenter accessPointPresenter =
                            AccessPointPresenter.this;
                    SyncAlert.AlertResult selection =
                            accessPointPresenter.getActivity().resolveSyncResult(alert);

                    // A null answer, like any answer other than YES, leaves the screen as it is.
                    if (selection == null) {
                        return;
                    }

                    switch (selection) {
                        case YES: {
                            // Open networks finish with an empty password and encryption "OPEN".
                            // Passing false twice clears any stored entry for this SSID and clears
                            // the default SSID.
                            AccessPointPresenter.this.finishWithResult(ssid, "", "OPEN",
                                    false, false);
                            break;
                        }
                        default:
                            break;
                    }

                }
            });
            return;
        }
        // Credentials handed in by the caller win when they belong to the selected network;
        // otherwise the stored ones are offered.
        String activitySsid = activity.getIntent().getStringExtra("ssid");
        String password = activity.getIntent().getStringExtra("password");
        String defaultSsid;
        // Example: the intent carries ssid "Home" with a password and "Home" was tapped, so that
        // password is offered and defaultSsid becomes "".
        if (activitySsid != null && password != null && Intrinsics.areEqual(activitySsid, ssid)) {
            defaultSsid = "";
        } else {
            // The stored password is offered only when the SSID stored under this key equals the
            // tapped one; otherwise password becomes null and the dialog starts empty.
            String cachedSsid = AppPreferences.getDefaultSsidForKey(ssid, null, null);
            password = AppPreferences.getDefaultPasswordForKey(ssid, null, null);
            defaultSsid = AppPreferences.getDefaultSsid();
            if (cachedSsid == null || password == null || !Intrinsics.areEqual(cachedSsid, ssid)) {
                password = null;
            }
        }
        CredentialsPresenter credentialsPresenter = this.presenter;
        if (credentialsPresenter == null) {
            return;
        }
        // Opens the credentials dialog; its save handler later reaches finishWithResult through
        // onConnect.
        credentialsPresenter.submitCredentials(ssid, encryption, password, defaultSsid);
    }

    private final void cancelSelection() {
        // Logged at error level, then the activity handles the cancel.
        Logger.error(TAG, "Access point selection canceled.");
        this.activity.cancelSelection();
    }

    /**
     * Builds the result Intent. Then, keyed by SSID, it either writes all three stored values or,
     * when an entry exists, writes null to all three. Last, it sets the global default to this
     * SSID or clears it.
     */
    private final void finishWithResult(String selectedSsid, String passwordValue,
                                        String encryptionVal, boolean
                                                storeCredentials, boolean selectAsDefault) {
        Intent result = new Intent();
        result.putExtra("ssid", selectedSsid);
        result.putExtra("password", passwordValue);
        result.putExtra("encryption", encryptionVal);

        if (storeCredentials) {
            AppPreferences.setDefaultSsidForKey(
                    selectedSsid, selectedSsid, null,
                    null);

            AppPreferences.setDefaultPasswordForKey(
                    selectedSsid, passwordValue, null,
                    null);

            AppPreferences.setCachedNetworkEncryptionForKey(
                    selectedSsid, encryptionVal, null,
                    null);
        } else {
            String currentCachedNetwork =
                    AppPreferences.getDefaultSsidForKey(selectedSsid, null,
                    null);

            // Clearing happens only when an SSID is stored for this key; otherwise nothing is
            // written.
            if (currentCachedNetwork != null) {
                AppPreferences.setDefaultSsidForKey(selectedSsid, null,
                        null, null);

                AppPreferences.setDefaultPasswordForKey(selectedSsid, null,
                        null, null);

                AppPreferences.setCachedNetworkEncryptionForKey(selectedSsid, null,
                        null, null);

                Logger.debug(TAG,
                        "Clearing previously stored access point credentials");
            }

        }
        if (selectAsDefault) {
            AppPreferences.setDefaultSsid(selectedSsid);
        } else {
            // Clears the default even when it pointed to a different network.
            AppPreferences.setDefaultSsid(null);
        }
        this.activity.finishWithResult(result);
    }

    /**
     * A network typed in by hand is wrapped in an ApInfo and goes through the same path as a
     * tapped one.
     */
    private final void createAndSelectAccessPoint(String name, String
            displaySecurity, ArrayList<Encryption> security) {
        ApInfo enteredAp = new ApInfo(name, displaySecurity, security);
        selectAccessPoint(enteredAp);
    }

    /**
     * Reached from the onSubmit callback; refreshFragment shows the fragment's network dialog.
     */
    private final void requestRefresh() {
        CredentialsPresenter credentialsPresenter = this.presenter;
        if (credentialsPresenter == null) {
            return;
        }
        credentialsPresenter.refreshFragment();
    }

    /**
     * Saved state takes priority over the intent. On a fresh start the intent extras must contain
     * "accessPoints" and "ssid", or IllegalArgumentException is thrown; httpFallback defaults to
     * false.
     */
    public final void onCreate(@Nullable Bundle state) {
        boolean fallback;
        if (state != null) {
            this.accessPoints = state.getParcelableArrayList("accessPoints");
            this.ssid = state.getString("ssid");
            fallback = state.getBoolean("httpFallback", false);
        } else {
            Intent intent = this.activity.getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "activity.intent");
            Bundle bundle = intent.getExtras();
            if (bundle == null
                    || !bundle.containsKey("accessPoints")
                    || !bundle.containsKey("ssid")) {
                throw new IllegalArgumentException("Starting AccessPointActivity with a bad " +
                        "bundle: " + bundle);
            }
            this.accessPoints = this.activity.getIntent().getParcelableArrayListExtra
                    ("accessPoints");
            this.ssid = this.activity.getIntent().getStringExtra("ssid");
            fallback = this.activity.getIntent().getBooleanExtra("httpFallback", false);
        }
        this.httpFallback = fallback;
        // The fragment's presenter is stored before any callback is registered, so the callbacks
        // below can reach it through this.presenter.
        CredentialsPresenter credentialsPresenter = this.activity.attachApFragment();
        this.presenter = credentialsPresenter;
        // Refresh, and the back buttons of both dialogs, re-run the background fetch.
        credentialsPresenter.setOnRefresh(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                AccessPointPresenter.this.loadAccessPoints();
            }
        });

        credentialsPresenter.setOnAccessPointClick(new Function1<ApInfo, Unit>() {
            @Override
            public Unit invoke(ApInfo ap) {
                accept(ap);
                return Unit.INSTANCE;
            }

            public final void accept(@NotNull ApInfo ap) {
                Intrinsics.checkParameterIsNotNull(ap, "ap");
                AccessPointPresenter.this.selectAccessPoint(ap);
            }

        });

        // Submit from the fragment shows the network dialog rather than finishing.
        credentialsPresenter.setOnSubmit(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                AccessPointPresenter.this.requestRefresh();
            }
        });

        credentialsPresenter.setOnCancel(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                AccessPointPresenter.this.cancelSelection();
            }
        });

        // A network entered in the network dialog is treated like a tapped list row.
        credentialsPresenter.setOnNetworkSelected(new Function3<String, String,
                ArrayList<Encryption>, Unit>() {
            @Override
            public Unit invoke(String ssid, String encryption, ArrayList<Encryption> encryptionList) {
                accept(ssid, encryption, encryptionList);
                return Unit.INSTANCE;
            }

            public final void accept(@NotNull String ssid, @NotNull String encryption,
                                     @NotNull ArrayList<Encryption> encryptionList) {
                Intrinsics.checkParameterIsNotNull(ssid, "ssid");
                Intrinsics.checkParameterIsNotNull(encryption, "encryption");
                Intrinsics.checkParameterIsNotNull(encryptionList, "encryptionList");
                AccessPointPresenter.this.createAndSelectAccessPoint(ssid,
                        encryption, encryptionList);
            }
        });

        // The credentials dialog's save passes the user's save and make-default choices straight
        // to finishWithResult.
        credentialsPresenter.setOnConnect(new Function5<String, String, String, Boolean,
                Boolean, Unit>() {
            @Override
            public Unit invoke(String ssid, String password, String encryption, Boolean saveNetwork,
                               Boolean makeDefault) {
                accept(ssid, password, encryption, saveNetwork, makeDefault);
                return Unit.INSTANCE;
            }

            public final void accept(@NotNull String ssid, @NotNull String password,
                                     @NotNull String encryption, boolean
                                         saveNetwork,
                                     boolean makeDefault) {
                Intrinsics.checkParameterIsNotNull(ssid, "ssid");
                Intrinsics.checkParameterIsNotNull(password, "password");
                Intrinsics.checkParameterIsNotNull(encryption, "encryption");
                AccessPointPresenter.this.finishWithResult(ssid, password, encryption,
                        saveNetwork, makeDefault);
            }
        });
    }

    public final void onResume() {
        // Runs the auto-finish check again with the current list, so coming back to the screen can
        // finish the step at once. It then redraws the list, which is emptied if it is null.
        autoSelectKnownNetwork(this.accessPoints);
        CredentialsPresenter credentialsPresenter = this.presenter;
        if (credentialsPresenter == null) {
            return;
        }
        credentialsPresenter.updateAccessPoints(this.accessPoints, this.ssid);
    }

    @NotNull
    public final Bundle onSaveInstanceState(@NotNull Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        outState.putParcelableArrayList("accessPoints", this.accessPoints);
        outState.putString("ssid", this.ssid);
        outState.putBoolean("httpFallback", this.httpFallback);
        return outState;
    }

    public AccessPointPresenter(@NotNull AccessPointActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        // The log tag is the class's simple name.
        String simpleName = AccessPointPresenter.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "this::class.java.simpleName");
        this.TAG = simpleName;
    }
}
