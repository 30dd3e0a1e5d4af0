/*
 * Walks the user through a list of Instruction steps passed in the starting intent, one step per
 * tap of the next button. The activity finishes with a result when the steps run out or the cancel
 * link is tapped. Each step shown starts a background check that the device access point for the
 * intent's QR code is visible. Until it is, the next button is disabled and a spinner shows, and a
 * failed check raises an alert whose confirmation re-enables the button. A receiver for Wi-Fi scan
 * results is registered between onStart and onStop.
 */
package us.bridanix.lighting.ui.onboarding.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ViewIds;
import us.bridanix.lighting.model.Instruction;
import us.bridanix.lighting.ui.widgets.CustomToolbar;
import us.bridanix.lighting.ui.widgets.FontIconButton;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.AppResources;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.NetworkHelper;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.dialog.SyncAlert;

public final class InstructionsActivity extends AppCompatActivity {
    private static final String TAG = InstructionsActivity.class.getSimpleName();
    private CustomToolbar customToolbar;
    private ArrayList<Instruction> instructions;
    private int instructionIndex;
    private FontIconButton nextButton;
    private TextView cancelView;
    private String qrCode;
    private HashMap viewCache;

    /**
     * These static forwarders let lambdas and listeners reach the private members below.
     */
    public static final void finishWithResultFor(InstructionsActivity activity, boolean success, boolean cancel) {
        activity.finishWithResult(success, cancel);
    }

    public static final boolean showNextInstructionFor(InstructionsActivity activity) {
        return activity.showNextInstruction();
    }

    public static final void checkApAvailabilityFor(InstructionsActivity activity, String qrCode) {
        activity.checkApAvailability(qrCode);
    }

    public static final void setNextEnabledFor(InstructionsActivity activity, boolean enabled) {
        activity.setNextEnabled(enabled);
    }

    public static final String getQrCodeFor(InstructionsActivity activity) {
        return activity.qrCode;
    }

    /**
     * Runs on a background thread started by showInstruction, and a null QR code leaves the button
     * state untouched.
     */
    private void checkApAvailability(final String qrCode) {
        if (qrCode == null) {
            return;
        }
        boolean isApVisible = NetworkHelper.isDeviceApVisible(qrCode);
        setNextEnabled(isApVisible);
        if (!isApVisible) {
            // The alert runs in its own background task. Only a confirmed answer re-enables the
            // next button, letting the user continue although the access point was not seen.
            ThreadHelper.runOnBackgroundThread(()->{
                SyncAlert dialog = new SyncAlert(R.string.uh_oh, R.string.ap_not_available_message, R.string.alert_dismiss, 0, 0,
                        R.string.factory_reset_instructions_pdf_link, R.string.amb_icon_error_solid, true, true, false,
                        true, true, false, false, null, null, null, null);

                if (dialog.isConfirmed(InstructionsActivity.this)) {
                    InstructionsActivity.setNextEnabledFor(InstructionsActivity.this, true);
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Posts to the UI thread because it is called from background tasks. The spinner is visible
     * exactly while the button is disabled.
     */
    private void setNextEnabled(boolean enabled) {
        ThreadHelper.runOnUiThread(()->{
            FontIconButton nextButton = (FontIconButton)InstructionsActivity.this.findCachedView(ViewIds.instructions_next_button);
            nextButton.setEnabled(enabled);
            ProgressBar spinner = (ProgressBar)InstructionsActivity.this.findCachedView(ViewIds.instructions_spinner);
            spinner.setVisibility(enabled ? View.GONE : View.VISIBLE);
            return Unit.INSTANCE;
        });
    }

    private void finishWithResult(boolean success, boolean cancel) {
        Intent result = new Intent();
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED, and the "cancel" extra tells
        // callers whether the user backed out.
        int resultCode = success ? -1 : 0;
        result.putExtra("cancel", cancel);
        this.setResult(resultCode, result);
        this.finish();
    }

    private void showInstruction(int index) {
        ArrayList instructions = this.instructions;
        if (instructions != null) {

            // An index past the end only logs a warning, but the access point check below still
            // runs.
            if (index < instructions.size()) {
                Instruction instruction = (Instruction)instructions.get(index);
                CustomToolbar customToolbar = this.customToolbar;

                String title = this.getString(instruction.getTitle());
                customToolbar.setTitle(title);
                TextView instructionsView = (TextView)this.findViewById(us.bridanix.ambient.R.id.instructions);
                instructionsView.setText(this.getString(instruction.getInstructions()));
                ((ImageView)this.findViewById(us.bridanix.ambient.R.id.instruction_image)).setImageResource(instruction.getImage());
                String defaultToNetwork = AppPreferences.getDefaultSsid();
                // The default-network check box is only ever made visible here, when a default
                // SSID is stored; otherwise it stays as laid out.
                if (defaultToNetwork != null) {
                    CheckBox defaultToCheckBox = (CheckBox)this.findCachedView(ViewIds.default_check_box);
                    defaultToCheckBox.setVisibility(View.VISIBLE);
                    defaultToCheckBox.setText((CharSequence)AppResources.getString(R.string.instructions_default_to_network, defaultToNetwork));
                }
            } else {
                Logger.warn(TAG, "Invalid instruction index");
            }

            // check for AP availability
            ThreadHelper.runOnBackgroundThread(() -> {
                InstructionsActivity.checkApAvailabilityFor(InstructionsActivity.this, InstructionsActivity.getQrCodeFor(InstructionsActivity.this));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * instructionIndex starts at -1, so the first call shows step 0. With three steps, the fourth
     * and later calls push the index to 3 or more and return false, which the next button treats
     * as the end of the flow.
     */
    private boolean showNextInstruction() {
        if (this.instructions == null) {
            return false;
        } else {
            ++this.instructionIndex;
            ArrayList instruction = this.instructions;
            if (this.instructionIndex < (instruction != null ? instruction.size() : 0)) {
                this.showInstruction(this.instructionIndex);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Views are looked up once and kept by id. A lookup that finds nothing stores null, so that id
     * is searched again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View result = (View)this.viewCache.get(viewId);
        if (result == null) {
            result = this.findViewById(viewId);
            this.viewCache.put(viewId, result);
        }
        return result;
    }

    /**
     * Back is swallowed, so the flow can only end through the next button or the cancel link.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.getResources().getBoolean(us.bridanix.ambient.R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.setContentView(us.bridanix.ambient.R.layout.activity_instructions);
        View toolbar = this.findViewById(us.bridanix.ambient.R.id.custom_toolbar);
        this.customToolbar = (CustomToolbar)toolbar;
        View nextButton = this.findViewById(us.bridanix.ambient.R.id.instructions_next_button);
        this.nextButton = (FontIconButton)nextButton;

        this.nextButton.setOnClickListener((clicked) -> {
            if (!InstructionsActivity.showNextInstructionFor(InstructionsActivity.this)) {
                //default network check box
                CheckBox defaultCheckBox = (CheckBox)InstructionsActivity.this.findCachedView(ViewIds.default_check_box);
                // Leaving the box unchecked at the end clears the stored default SSID.
                if (!defaultCheckBox.isChecked()) {
                    AppPreferences.setDefaultSsid(null);
                }
                InstructionsActivity.finishWithResultFor(InstructionsActivity.this, true, false);
            }
        });
        View cancel = this.findViewById(us.bridanix.ambient.R.id.cancel_instructions);
        this.cancelView = (TextView)cancel;
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Cancel also reports RESULT_OK, with the cancel extra set to true, so callers
                // must read the extra to tell it apart from completion.
                InstructionsActivity.finishWithResultFor(InstructionsActivity.this, true, true);
            }
        });
        Intent startingIntent = this.getIntent();
        this.instructions = startingIntent.getParcelableArrayListExtra("instructions");
        this.qrCode = startingIntent.getStringExtra("qrCode");
        // Resetting to -1 before showNextInstruction makes it display the first step. With no
        // instructions extra nothing is shown, and the first tap on next finishes the flow.
        this.instructionIndex = -1;
        this.showNextInstruction();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        // This must stay paired with unregisterReceiver in onStop, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(NetworkHelper.INSTANCE, intentFilter);

        TextView instructionsLinkTextView = (TextView)this.findCachedView(ViewIds.instructions_link_text_view);
        // The message is parsed as HTML, and LinkMovementMethod makes its links tappable.
        instructionsLinkTextView.setText(Html.fromHtml(AppResources.getString(R.string.reset_instructions_message)));
        instructionsLinkTextView = (TextView)this.findCachedView(ViewIds.instructions_link_text_view);
        instructionsLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(NetworkHelper.INSTANCE);
    }
}
