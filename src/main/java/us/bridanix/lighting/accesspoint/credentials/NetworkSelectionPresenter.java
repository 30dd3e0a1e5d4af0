/*
 * Drives a dialog where the user types a network SSID and picks its security type. The chosen type
 * is kept as a string, restored from a saved Bundle or defaulted to "SECURE", and mirrored into
 * the fragment's radio buttons. Picking the open option shows a warning alert on a background
 * thread and switches to "OPEN" only when that alert call returns true. onSave reads the SSID and
 * Encryption from the fragment, passes them to the onSave callback and dismisses; back and the
 * home item run onBack and dismiss.
 */
package us.bridanix.lighting.accesspoint.credentials;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

import us.bridanix.ambient.R;
import us.bridanix.lighting.dialog.SyncAlert;
import us.bridanix.lighting.model.Encryption;
import us.bridanix.lighting.ui.apcredentials.NetworkDialogFragment;
import us.bridanix.lighting.util.ThreadHelper;

public final class NetworkSelectionPresenter {
    /**
     * Holds "SECURE" or "OPEN" when set inside this class, or any string passed to setEncryption.
     */
    private String encryption;
    /**
     * Receives the SSID, the chosen Encryption's name and a one-element list holding that
     * Encryption.
     */
    private Function3<? super String, ? super String, ? super ArrayList<Encryption>, Unit> onSave;
    private Function0<Unit> onBack;
    private final NetworkDialogFragment fragment;

    public NetworkSelectionPresenter(NetworkDialogFragment fragment) {
        super();
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
        this.onSave = NoOpSaveWithEncryptionCallback.INSTANCE;
        this.onBack = NoOpAction.INSTANCE;
    }

    /**
     * A string switch: each hash value is paired with a literal that equals then confirms. Only
     * exactly "SECURE" or "OPEN" checks a button; null or any other value changes nothing.
     */
    private final void applyEncryptionState() {
        boolean checked = true;
        String current = this.encryption;
        if (current != null) {
            switch(current.hashCode()) {
                case -1852944521:
                    if (current.equals("SECURE")) {
                        this.fragment.setWpa2Checked(checked);
                    }
                    break;
                case 2432586:
                    if (current.equals("OPEN")) {
                        this.fragment.setOpenSecurityChecked(checked);
                    }
            }
        }

    }

    public final String getEncryption() {
        return this.encryption;
    }

    public final NetworkDialogFragment getFragment() {
        return this.fragment;
    }

    public final Function0<Unit> getOnBack() {
        return this.onBack;
    }

    public final void onTextChanged(CharSequence s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        this.fragment.setYesEnabled(!TextUtils.isEmpty(s));
    }

    public final void onBackPressed() {
        this.onBack.invoke();
        this.fragment.dismissDialog();
    }

    /**
     * A null bundle and a missing "encryption" key both fall back to "SECURE". The field is
     * assigned before applyEncryptionState, which reads it, and Yes starts disabled until
     * onTextChanged sees text.
     */
    public final void restoreState(final Bundle savedInstanceState) {
        String restored;

        if(savedInstanceState != null){
            restored = savedInstanceState.getString("encryption");
            if (restored == null) {
                restored = "SECURE";
            }
        } else {
            restored = "SECURE";
        }

        this.encryption = restored;
        this.fragment.focusSsid();
        this.fragment.setYesEnabled(false);
        this.applyEncryptionState();
    }

    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        boolean handled;
        if (item.getItemId() != android.R.id.home) {
            handled = this.fragment.handleMenuItem(item);
        } else {
            this.onBack.invoke();
            this.fragment.dismissDialog();
            handled = true;
        }

        return handled;
    }

    /**
     * Deselection does nothing. The alert runs off the calling thread, so encryption changes to
     * "OPEN" later, and only if isShownIn returns true.
     */
    public final void onOpenNetworkSelected(boolean selected) {
        if (selected) {
            ThreadHelper.runOnBackgroundThread(new OpenNetworkAction());
        }
    }

    /**
     * Only a selection sets "SECURE"; deselecting leaves the value for the other option's handler
     * to set.
     */
    public final void onSecureSelected(boolean selected) {
        if (selected) {
            this.encryption = "SECURE";
        }

    }

    public final void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public final void setOnBack(Function0<Unit> onBack) {
        Intrinsics.checkParameterIsNotNull(onBack, "<set-?>");
        this.onBack = onBack;
    }

    public final void setOnSave(Function3<? super String, ? super String, ? super ArrayList<Encryption>, Unit> onSave) {
        Intrinsics.checkParameterIsNotNull(onSave, "<set-?>");
        this.onSave = onSave;
    }

    /**
     * A null SSID or Encryption throws a checked Exception, which the catch passes on unchanged.
     * The callback gets the Encryption object's own name, not this presenter's encryption field.
     * Example: SSID "home" with a selected Encryption gives onSave("home", its name, [it]),
     * followed by dismissal.
     */
    public final void onSave() {
        try {
            String ssid = this.fragment.getSsid();
            if (ssid == null) {
                throw new Exception("Network cannot be null");
            } else {
                Encryption selected = this.fragment.getEncryption();
                if (selected == null) {
                    throw new Exception("Encryption cannot be null");
                } else {
                    String encryptionName = selected != null ? selected.getEncryption() : null;
                    this.onSave.invoke(ssid, encryptionName, CollectionsKt.arrayListOf(new Encryption[]{selected}));
                    this.fragment.dismissDialog();
                }
            }
        } catch (Throwable thrown) {
            // Catches every Throwable, including the checked Exceptions above, and throws it on as
            // is; the return value is never reached.
            throw NetworkSelectionPresenter.<RuntimeException>rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original object is thrown without wrapping.
        throw (T) thrown;
    }

    /**
     * A non-static inner class, so it can reach getFragment and setEncryption on its enclosing
     * presenter.
     */
    final class OpenNetworkAction extends Lambda implements Function0 {
        OpenNetworkAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            invokeAction();
            return Unit.INSTANCE;
        }

        public final void invokeAction() {
            // Sets "OPEN" only when isShownIn returns true for this alert; otherwise encryption
            // stays as it was.
            if (getFragment().isShownIn(new SyncAlert(R.string.open_network_alert_title, R.string.open_network_alert_message, R.string.ok, 0, 0, 0, R.string.amb_icon_warning_solid, true, true, false, true, true, false, false, null, null, null, null)))
                setEncryption("OPEN");
        }
    }

    /**
     * Default onBack; it does nothing.
     */
    static final class NoOpAction extends Lambda implements Function0 {
        public static final NoOpAction INSTANCE = new NoOpAction();

        NoOpAction() {
            super(0);
        }

        public final void doNothing() {
        }

        @Override
        public Object invoke() {
            doNothing();
            return Unit.INSTANCE;
        }
    }


    /**
     * Default onSave; it checks that its three arguments are non-null and ignores them.
     */
    static final class NoOpSaveWithEncryptionCallback extends Lambda implements Function3 {
        public static final NoOpSaveWithEncryptionCallback INSTANCE = new NoOpSaveWithEncryptionCallback();

        NoOpSaveWithEncryptionCallback() {
            super(3);
        }

        @Override
        public Object invoke(Object networkName, Object encryption, Object encryptions) {
            this.ignoreSave((String)networkName, (String)encryption, (ArrayList)encryptions);
            return Unit.INSTANCE;
        }

        public final void ignoreSave(String networkName, String encryption, ArrayList<Encryption> encryptions) {
            Intrinsics.checkParameterIsNotNull(networkName, "<anonymous parameter 0>");
            Intrinsics.checkParameterIsNotNull(encryption, "<anonymous parameter 1>");
            Intrinsics.checkParameterIsNotNull(encryptions, "<anonymous parameter 2>");
        }
    }
}
