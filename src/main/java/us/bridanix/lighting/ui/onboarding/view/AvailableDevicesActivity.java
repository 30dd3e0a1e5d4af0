/*
 * Shows the device SSIDs found during onboarding. It splits a comma-separated string into a list
 * and hands that list to a freshly created fragment, which replaces whatever is in the activity's
 * frame layout. The string comes from the starting intent on first launch and from saved state
 * after recreation. onSaveInstanceState copies the intent's string into that state so the same
 * list is rebuilt.
 */
package us.bridanix.lighting.ui.onboarding.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import kotlin.text.StringsKt;
import us.bridanix.ambient.R;
import us.bridanix.lighting.ui.CoroutineActivity;

public final class AvailableDevicesActivity extends CoroutineActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets keep whatever orientation the system
        // allows.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_available_devices);
        List availableDevices;
        if (savedInstanceState != null) {
            // A missing value becomes "", and Kotlin's split then gives a list with one empty
            // entry rather than an empty list.
            availableDevices = StringsKt.split(savedInstanceState.getString("availableDevices") != null ? savedInstanceState.getString("availableDevices") : "", new String[]{","}, false, 0);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("availableDevices")) {
                throw new IllegalArgumentException("Starting AvailableDevicesActivity with a bad bundle: " + extras);
            }

            availableDevices = StringsKt.split(getIntent().getStringExtra("availableDevices") != null ? getIntent().getStringExtra("availableDevices") : "", new String[]{","}, false, 0);
        }

        AvailableDevicesFragment fragment = new AvailableDevicesFragment();
        fragment.setDeviceSSIDs(availableDevices);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.availableDevicesFragment_frameLayout, fragment);
        t.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("availableDevices", getIntent().getStringExtra("availableDevices"));
    }
}
