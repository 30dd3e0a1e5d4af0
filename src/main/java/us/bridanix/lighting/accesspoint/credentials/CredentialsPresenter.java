/*
 * Sits between the access-point list fragment and its owner. It keeps the displayed list and a
 * selected index, and turns fragment and dialog events into calls on six replaceable callbacks.
 * Each callback starts as a shared no-op singleton, so events that arrive before the owner sets
 * them do nothing. The network dialog (attachView) and the credentials dialog (bindViewModel) get
 * save and back handlers that lead to onNetworkSelected, onConnect or onRefresh. List and
 * scan-status updates are posted to the UI thread, so they may be called from a background thread.
 */
package us.bridanix.lighting.accesspoint.credentials;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import us.bridanix.lighting.model.ApInfo;
import us.bridanix.lighting.model.Encryption;
import us.bridanix.lighting.ui.apcredentials.AccessPointsFragment;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.util.ThreadHelper;

public final class CredentialsPresenter {
    @NotNull
    private final AccessPointsFragment fragment;
    @NotNull
    private Function0<Unit> onRefresh;
    @NotNull
    private Function1<? super ApInfo, Unit> onAccessPointClick;
    @NotNull
    private Function0<Unit> onSubmit;
    @NotNull
    private Function5<? super String, ? super String, ? super String, ? super Boolean, ? super Boolean, Unit> onConnect;
    @NotNull
    private Function3<? super String, ? super String, ? super ArrayList<Encryption>, Unit> onNetworkSelected;
    @NotNull
    private Function0<Unit> onCancel;
    /**
     * Starts at -1, which matches no row, so isSelected is false for every index until
     * setSelectedIndex is called.
     */
    private int selectedIndex;
    @NotNull
    private List<ApInfo> accessPointList;

    @NotNull
    public final AccessPointsFragment getFragment() {
        return this.fragment;
    }

    @NotNull
    public final Function0<Unit> getOnRefresh() {
        return this.onRefresh;
    }

    @NotNull
    public final Function5<String, String, String, Boolean, Boolean, Unit> getOnConnect() {
        // The cast only narrows the wildcard type; it is unchecked, since function type arguments
        // are erased at runtime.
        return (Function5<String, String, String, Boolean, Boolean, Unit>) this.onConnect;
    }

    @NotNull
    public final Function3<String, String, ArrayList<Encryption>, Unit> getOnNetworkSelected() {
        return (Function3<String, String, ArrayList<Encryption>, Unit>) (Function3) this.onNetworkSelected;
    }

    @NotNull
    public final Function0<Unit> getOnSubmit() {
        return this.onSubmit;
    }

    /**
     * The index must be within accessPointList, or List.get throws IndexOutOfBoundsException; the
     * same holds for isOpenAt and onAccessPointClicked.
     */
    @Nullable
    public final String getSsidAt(int index) {
        ApInfo it = this.accessPointList.get(index);
        return it.getSsid();
    }

    @NotNull
    public final List<ApInfo> getAccessPointList() {
        return this.accessPointList;
    }

    public final boolean isSelected(int index) {
        return index == this.selectedIndex;
    }

    public final boolean isOpenAt(int index) {
        ApInfo it = this.accessPointList.get(index);
        return it.isOpen();
    }

    public final void refreshFragment() {
        this.fragment.showNetworkDialog();
    }

    /**
     * fireRefresh and fireRetry both run the same onRefresh callback.
     */
    public final void fireRefresh() {
        this.onRefresh.invoke();
    }

    /**
     * An unsupported network shows an error alert and stops there; a supported one is forwarded to
     * onAccessPointClick.
     */
    public final void onAccessPointClicked(int index) {
        ApInfo ap = this.accessPointList.get(index);
        if (!ap.isSupported()) {
            AccessPointsFragment accessPointsFragment = this.fragment;
            Object companion = SyncAlert.Companion;
            String string = fragment.getString(us.bridanix.ambient.R.string
                    .sync_alert_unsupportednetworks_message);
            Intrinsics.checkExpressionValueIsNotNull(string,
                    "fragment.getString(R.str\u2026upportednetworks_message)");

            accessPointsFragment.showSyncAlert(new SyncAlert(
                    us.bridanix.ambient.R.string.amb_onboarding_error_title, string,
                    us.bridanix.ambient.R.string.amb_icon_check,
                    0, 0, 0, us.bridanix.ambient.R.string.amb_icon_error_solid, true, true, false, true, true,
                    false, false, null, null, null,
                    null));
            return;
        }
        this.onAccessPointClick.invoke(ap);
    }

    public final void fireRetry() {
        this.onRefresh.invoke();
    }

    public final void invokeOnCancel() {
        this.onCancel.invoke();
    }

    /**
     * Runs on the UI thread. It hides the status, shows the list layout and clears the list. A
     * null input leaves the list empty, but the fragment is still refreshed.
     */
    public final void updateAccessPoints(@Nullable ArrayList<ApInfo> accessPoints,
                                         @Nullable String ssid) {
        ThreadHelper.runOnUiThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                AccessPointsFragment accessPointsFragment =
                        CredentialsPresenter.this.getFragment();
                accessPointsFragment.setStatusVisible(false);
                CredentialsPresenter.this.getFragment().setApLayoutVisible(true);

                CredentialsPresenter.this.getAccessPointList().clear();
                if (accessPoints != null) {
                    // The current network comes first and networks without an SSID last;
                    // the rest are ordered by name.
                    CollectionsKt.sortWith(accessPoints, new Comparator<ApInfo>() {
                        @Override
                        public final int compare(ApInfo first, ApInfo second) {
                            String firstSsid = first.component1();
                            String secondSsid = second.component1();
                            if (firstSsid != null) {
                                if (secondSsid == null || Intrinsics.areEqual(firstSsid, ssid)) {
                                    return -1;
                                }
                                if (!Intrinsics.areEqual(secondSsid, ssid)) {
                                    return StringsKt.compareTo(firstSsid, secondSsid, true);
                                }
                            }
                            return 1;
                        }
                    });

                    // Position of the first entry whose getSsid() equals ssid, or -1 if there is
                    // none. Example: [Home, Office] with ssid "Office" gives 1.
                    int index = 0;
                    Iterator index$iterator = accessPoints.iterator();

                    while (true) {
                        if (!index$iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        ApInfo selectedAp = (ApInfo) index$iterator.next();
                        if (Intrinsics.areEqual(selectedAp.getSsid(), ssid)) {
                            break;
                        }
                        index++;
                    }

                    CredentialsPresenter.this.getAccessPointList().addAll(accessPoints);
                    // Called with -1 when the SSID is not in the list.
                    CredentialsPresenter.this.getFragment().selectAccessPoint(index);
                }

                // Runs in every case, so a null list still redraws as empty.
                CredentialsPresenter.this.getFragment().refreshAccessPoints();
            }
        });
    }

    public final void showScanInProgress() {
        // Posted to the UI thread because the background loader calls it.
        ThreadHelper.runOnUiThread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute();
                return Unit.INSTANCE;
            }

            public final void execute() {
                AccessPointsFragment accessPointsFragment =
                        CredentialsPresenter.this.getFragment();
                accessPointsFragment.showScanInProgress();
            }

        });
    }

    public final void setSelectedIndex(int value) {
        this.selectedIndex = value;
    }

    @Nullable
    private NetworkSelectionPresenter view;
    @Nullable
    private ApCredentialsPresenter viewModel;

    /**
     * Stores the network dialog and wires its handlers at once; a null view leaves nothing wired.
     */
    public final void attachView(@Nullable NetworkSelectionPresenter
                                         view) {
        this.view = view;
        attachListeners();
    }

    public final void setOnRefresh(@NotNull Function0<Unit> function0) {
        // A null callback fails this check with an exception and leaves the old callback in place.
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.onRefresh = function0;
    }

    public final void setOnAccessPointClick(@NotNull Function1<? super
            ApInfo, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
        this.onAccessPointClick = callback;
    }

    public final void setOnCancel(@NotNull Function0<Unit> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.onCancel = function0;
    }

    public final void setOnConnect(@NotNull Function5<? super
            String, ? super String, ? super String, ? super
            Boolean, ? super Boolean, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
        this.onConnect = callback;
    }

    public final void setOnNetworkSelected(@NotNull
                                           Function3<? super String, ? super String, ? super ArrayList<Encryption>, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "<set-?>");
        this.onNetworkSelected = callback;
    }

    public final void setOnSubmit(@NotNull Function0<Unit> function0) {
        Intrinsics.checkParameterIsNotNull(function0, "<set-?>");
        this.onSubmit = function0;
    }

    /**
     * Pushes the chosen network into the credentials dialog; password and defaultSsid may be null.
     * The dialog's save goes to onConnect and its back button to onRefresh.
     */
    public final void bindViewModel(@NotNull ApCredentialsPresenter
                                            credentialsViewModel, @NotNull String ssid,
                                    @NotNull String encryption, @Nullable String password,
                                    @Nullable String defaultSsid) {
        Intrinsics.checkParameterIsNotNull(credentialsViewModel, "credentialsViewModel");
        Intrinsics.checkParameterIsNotNull(ssid,
                "ssid");
        Intrinsics.checkParameterIsNotNull(encryption,
                "encryption");
        this.viewModel = credentialsViewModel;
        ApCredentialsPresenter apCredentialsPresenter = this.viewModel;
        if (apCredentialsPresenter != null) {
            apCredentialsPresenter.setNetworkName(ssid);
        }

        apCredentialsPresenter = this.viewModel;
        if (apCredentialsPresenter != null) {
            apCredentialsPresenter.setPassphrase(password);
        }

        apCredentialsPresenter = this.viewModel;
        if (apCredentialsPresenter != null) {
            apCredentialsPresenter.setEncryption(encryption);
        }

        apCredentialsPresenter = this.viewModel;
        if (apCredentialsPresenter != null) {
            apCredentialsPresenter.setInitialNetworkName(defaultSsid);
        }

        apCredentialsPresenter = this.viewModel;
        if (apCredentialsPresenter != null) {
            apCredentialsPresenter.setOnSave(new Function5() {
                @Override
                public Object invoke(Object o1, Object o2, Object o3, Object o4, Object o5) {
                    // The boxed Boolean arguments are unboxed into the primitive flags of accept.
                    accept((java.lang.String)o1, (java.lang.String)o2, (java.lang.String)o3, (java.lang.Boolean)o4 , (java.lang.Boolean)o5);
                    return Unit.INSTANCE;
                }

                public final void accept(@NotNull String ssid, @NotNull String password, @NotNull String encryption, boolean
                saveNetwork, boolean makeDefault) {
                    Intrinsics.checkParameterIsNotNull(ssid, "ssid");
                    Intrinsics.checkParameterIsNotNull(password, "password");
                    Intrinsics.checkParameterIsNotNull(encryption, "encryption");
                    // Only a non-empty passphrase is passed on.
                    if (password.length() > 0) {
                        CredentialsPresenter.this.getOnConnect().invoke(ssid, password, encryption,
                                saveNetwork, makeDefault);
                    }
                }

            });
        }
        apCredentialsPresenter = this.viewModel;
        if (apCredentialsPresenter != null) {
            apCredentialsPresenter.setOnBack(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    CredentialsPresenter.this.getOnRefresh().invoke();
                }
            });
            return;
        }
    }


    /**
     * Save passes the entered SSID, display encryption and encryption list to onNetworkSelected;
     * back runs onRefresh.
     */
    public final void attachListeners() {
        NetworkSelectionPresenter networkSelectionPresenter = this.view;
        if (networkSelectionPresenter != null) {
            networkSelectionPresenter.setOnSave(new Function3<String, String,
                    ArrayList<Encryption>, Unit>() {
                @Override
                public Unit invoke(String ssid, String encryption, ArrayList<Encryption> encryptionList) {
                    accept(ssid, encryption, encryptionList);
                    return Unit.INSTANCE;
                }

                public final void accept(@NotNull String ssid,
                                         @NotNull String encryption, @NotNull ArrayList<Encryption>
                                                 encryptionList) {
                    Intrinsics.checkParameterIsNotNull(ssid, "ssid");
                    Intrinsics.checkParameterIsNotNull(encryption,
                            "encryption");
                    Intrinsics.checkParameterIsNotNull(encryptionList,
                            "encryptionList");
                    CredentialsPresenter credentialsPresenter =
                            CredentialsPresenter.this;
                    Function3<String, String, ArrayList<Encryption>, Unit> selectedNetwork =
                            credentialsPresenter.getOnNetworkSelected();
                    selectedNetwork.invoke(ssid, encryption, encryptionList);

                }



            });
        }

        networkSelectionPresenter = this.view;
        if (networkSelectionPresenter != null) {
            networkSelectionPresenter.setOnBack(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    execute();
                    return Unit.INSTANCE;
                }

                public final void execute() {
                    Function0<Unit> it = CredentialsPresenter.this.getOnRefresh();
                    it.invoke();
                }
            });
            return;
        }
    }

    /**
     * A null password means no credentials were found, so the dialog opens with an empty field.
     */
    public final void submitCredentials(@NotNull String ssid,
                                        @NotNull String encryption, @Nullable String
                                                password, @Nullable String defaultSSID) {
        Intrinsics.checkParameterIsNotNull(ssid, "ssid");
        Intrinsics.checkParameterIsNotNull(encryption,
                "encryption");
        this.fragment.showCredentialsDialog(ssid, encryption, password, defaultSSID);
    }

    public CredentialsPresenter(@NotNull AccessPointsFragment
                                        fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
        // Each default is a shared no-op, so an event fired before wiring has no effect.
        this.onRefresh = NoOpRetryCallback.INSTANCE;
        this.onAccessPointClick = NoOpSelectCallback.INSTANCE;
        this.onSubmit = NoOpSubmitCallback.INSTANCE;
        this.onCancel = NoOpCancelCallback.INSTANCE;
        this.onNetworkSelected = NoOpNetworkCallback.INSTANCE;
        this.onConnect = NoOpConnectCallback.INSTANCE;
        this.selectedIndex = -1;
        this.accessPointList = new ArrayList();
    }
}
