/*
 * Asks which product type a discovered device is by passing the device SSID to a
 * PromptDeviceTypeFragment. The SSID must arrive as the "deviceSSID" extra on first launch. After
 * recreation it is read back from saved state, which onSaveInstanceState writes.
 */
package us.bridanix.lighting.ui.onboarding.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ui.CoroutineActivity;

public final class PromptProductTypeActivity extends CoroutineActivity {

    private String deviceSsid;
    private PromptDeviceTypeFragment promptFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_prompt_device_type);
        if (savedInstanceState != null) {
            this.deviceSsid = savedInstanceState.getString("deviceSSID");
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("deviceSSID")) {
                // A first launch without the extra throws instead of showing the prompt with no
                // SSID.
                throw new IllegalArgumentException("Starting PromptDeviceTypeActivity with a bad bundle: " + extras);
            }

            this.deviceSsid = getIntent().getStringExtra("deviceSSID");
        }

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // and only handed the SSID again. Adding a new one each time would stack duplicates in the
        // frame layout.
        this.promptFragment = (PromptDeviceTypeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.promptDeviceTypeFragment_frameLayout);
        boolean isNewFragment = this.promptFragment == null;
        if (isNewFragment) {
            this.promptFragment = new PromptDeviceTypeFragment();
        }
        if (this.promptFragment != null) {
            promptFragment.setTypeNameFromJson(this.deviceSsid);
        }

        if (isNewFragment) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.add(R.id.promptDeviceTypeFragment_frameLayout, promptFragment);
            t.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceSSID", this.deviceSsid);
    }
}
