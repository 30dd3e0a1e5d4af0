/*
 * Drives a credentials dialog for one network. Callers first push the network name, encryption,
 * saved passphrase and initial network name through the setters, and reset then fills the
 * fragment's fields and checkboxes from that state. Text changes toggle the confirm button. onSave
 * reads the password and both checkboxes back from the fragment and hands them, with the stored
 * name and encryption, to the onSave callback before dismissing. The home menu item runs onBack
 * and dismisses instead.
 */
package us.bridanix.lighting.accesspoint.credentials;

import android.text.TextUtils;
import android.view.MenuItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ui.apcredentials.CredentialsDialogFragment;

public final class ApCredentialsPresenter {
    private final CredentialsDialogFragment fragment;
    private String networkName;
    private String encryption;
    /**
     * Receives name, password, encryption, remember flag and default flag in that order; it starts
     * as a no-op so onSave can invoke it before any caller supplies one.
     */
    private Function5<? super String, ? super String, ? super String, ? super Boolean, ? super Boolean, Unit> onSave;
    /**
     * Compared with networkName to decide whether the default-network checkbox starts checked.
     */
    private String initialNetworkName;
    private Function0<Unit> onBack;
    /**
     * A previously stored password; when non-null, refreshView treats the network as already
     * remembered.
     */
    private String passphrase;

    public ApCredentialsPresenter(CredentialsDialogFragment fragment) {
        super();
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
        // Both callbacks start as shared no-op instances, so invoke never runs on a null field.
        this.onSave = NoOpSaveCallback.INSTANCE;
        this.onBack = NoOpAction.INSTANCE;
    }

    /**
     * Returns the fragment's remember-network state, which may be null; onSave maps null to false.
     */
    private final Boolean getAutoJoinFlag() {
        return this.fragment.isRememberNetwork();
    }

    /**
     * Copies presenter state into the fragment. The confirm button is set last, from the password
     * field as it stands after those writes, so a restored passphrase enables it.
     */
    private final void refreshView() {
        boolean checked = true;

        this.fragment.setNetworkName(this.networkName);
        this.fragment.setPassword(this.passphrase);
        // A known passphrase checks remember-network and enables the default-network control;
        // without one, the soft input mode is changed instead.
        if (this.passphrase != null) {
            this.fragment.setRememberNetwork(checked);
            this.fragment.setDefaultNetworkEnabled(checked);
            this.fragment.setPassword(this.passphrase);
        } else {
            this.fragment.setSoftInputMode(5);
        }

        // areEqual is null-safe, but the null check on initialNetworkName means two null names do
        // not check the box here.
        if (this.initialNetworkName != null && Intrinsics.areEqual(this.initialNetworkName, this.networkName)) {
            this.fragment.setDefaultNetwork(checked);
        }

        // Example: a password field holding "abc" has length 3 and enables Yes; a null or empty
        // field disables it.
        CharSequence password = this.fragment.getPassword();
        this.fragment.setYesEnabled(password != null && password.length() != 0);
    }

    public final Function0<Unit> getOnBack() {
        return this.onBack;
    }

    /**
     * Yes is disabled before refreshView, so it ends enabled only when refreshView finds a
     * non-empty password.
     */
    public final void reset() {
        this.fragment.focusPassword();
        this.fragment.setYesEnabled(false);
        this.refreshView();
    }

    /**
     * The home (up) item runs onBack, dismisses and reports the item handled; every other item
     * goes to the fragment's own handling.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean handled;
        if (item.getItemId() != android.R.id.home) {
            handled = this.fragment.handleMenuItemSuper(item);
        } else {
            this.onBack.invoke();
            this.fragment.dismissDialog();
            handled = true;
        }

        return handled;
    }

    /**
     * One typed character enables Yes, and clearing the field disables it again.
     */
    public final void onTextChanged(CharSequence s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        this.fragment.setYesEnabled(!TextUtils.isEmpty(s));
    }

    /**
     * Disabling the default-network control also clears its check.
     */
    public final void setShowPassword(boolean show) {
        this.fragment.setDefaultNetworkEnabled(show);
        if (!show) {
            this.fragment.setDefaultNetworkChecked(false);
        }

    }

    /**
     * Compares against the networkName held at call time. A later setNetworkName does not redo
     * this comparison, though refreshView makes a similar check. Two nulls count as equal here and
     * check the box.
     */
    public final void setInitialNetworkName(String initialNetworkName) {
        this.initialNetworkName = initialNetworkName;
        this.setAutoJoin(Intrinsics.areEqual(initialNetworkName, this.networkName));
    }

    /**
     * A null argument clears the stored passphrase but leaves the fragment's password text as it
     * was.
     */
    public final void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
        if (passphrase != null) {
            this.fragment.setPassword(passphrase);
        }

    }

    /**
     * Writes the fragment's default-network checkbox; the remember-network box read by
     * getAutoJoinFlag is a separate control.
     */
    public final void setAutoJoin(Boolean autoJoin) {
        this.fragment.setDefaultNetwork(autoJoin);
    }

    /**
     * Must be set before onSave, which throws when it is null.
     */
    public final void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public final void setOnBack(Function0<Unit> onBack) {
        Intrinsics.checkParameterIsNotNull(onBack, "<set-?>");
        this.onBack = onBack;
    }

    public final void setOnSave(Function5<? super String, ? super String, ? super String, ? super Boolean, ? super Boolean, Unit> onSave) {
        Intrinsics.checkParameterIsNotNull(onSave, "<set-?>");
        this.onSave = onSave;
    }

    /**
     * Stores the name for onSave and for the initial-name comparison, and shows it at once.
     */
    public final void setNetworkName(String networkName) {
        this.networkName = networkName;
        this.fragment.setNetworkName(networkName);
    }

    /**
     * A false argument shows the text with the active eye icon; true masks it with the plain eye
     * icon.
     */
    public final void setPasswordVisible(boolean hidden) {
        // 144 shows the password text, 129 masks it
        if (!hidden) {
            this.fragment.setShowPasswordIconRes(R.string.amb_icon_eye_active);
            this.fragment.setPasswordInputType(144);
        } else {
            this.fragment.setShowPasswordIconRes(R.string.amb_icon_eye);
            this.fragment.setPasswordInputType(129);
        }

    }

    /**
     * Requires networkName and encryption to be set; otherwise it throws before calling anything.
     * Nullable fragment values are defaulted: a null password becomes an empty string, and null
     * checkbox states become false. Example: with name and encryption set, an empty password
     * field, remember unchecked and a null default state, the callback gets (name, "", encryption,
     * false, false) and the dialog closes.
     */
    public final void onSave() {
        if (this.networkName == null) {
            throw new RuntimeException("mNetworkName cannot be null when selecting yes button.");
        } else if (this.encryption == null) {
            throw new RuntimeException("mEncryption cannot be null when selecting yes button.");
        } else {
            Function5<? super String, ? super String, ? super String, ? super Boolean, ? super Boolean, Unit> callback = this.onSave;
            String name = this.networkName;

            String password = this.fragment.getPassword();
            if (password == null) {
                password = "";
            }

            String encryptionName = this.encryption;

            Boolean autoJoin = this.getAutoJoinFlag();

            Boolean rememberNetwork = false;

            if(autoJoin != null){
                rememberNetwork = autoJoin.booleanValue();
            }


            Boolean defaultNetwork = this.fragment.getDefaultNetwork();
            boolean isDefault = false;

            if(defaultNetwork != null) {
                isDefault = defaultNetwork.booleanValue();
            }

            callback.invoke(name, password, encryptionName, rememberNetwork, isDefault);
            // Dismissal follows the callback, so an exception thrown by the callback leaves the
            // dialog open.
            this.fragment.dismissDialog();
        }
    }

    /**
     * Default onBack; it does nothing and returns Unit.
     */
    static final class NoOpAction extends Lambda implements Function0 {
        public static final NoOpAction INSTANCE = new NoOpAction();

        NoOpAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            doNothing();
            return Unit.INSTANCE;
        }

        public final void doNothing() {
        }
    }

    /**
     * Default onSave; it only checks that the three string arguments are non-null and discards
     * everything.
     */
    static final class NoOpSaveCallback extends Lambda implements Function5 {
        public static final NoOpSaveCallback INSTANCE = new NoOpSaveCallback();

        NoOpSaveCallback() {
            super(5);
        }

        @Override
        public Object invoke(Object networkName, Object password, Object encryption, Object rememberNetwork, Object defaultNetwork) {
            this.ignoreSave((String)networkName, (String)password, (String)encryption, (Boolean)rememberNetwork, (Boolean)defaultNetwork);
            return Unit.INSTANCE;
        }

        public final void ignoreSave(String networkName, String password, String encryption, boolean rememberNetwork, boolean defaultNetwork) {
            Intrinsics.checkParameterIsNotNull(networkName, "<anonymous parameter 0>");
            Intrinsics.checkParameterIsNotNull(password, "<anonymous parameter 1>");
            Intrinsics.checkParameterIsNotNull(encryption, "<anonymous parameter 2>");
        }
    }
}
