/*
 * Hosts a settings screen that shows a CustomSettingsFragment inside the shared amb_activity
 * layout. onCreate locks phones to portrait, fills the amb_content container with the fragment,
 * and then installs the custom toolbar as the action bar with an up arrow and no title. Tapping
 * that up arrow runs the normal back navigation.
 */
package us.bridanix.lighting.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import us.bridanix.ambient.R;
import us.bridanix.lighting.ui.widgets.CustomToolbar;

public final class AdvancedSettingsActivity extends AppCompatActivity {

    /**
     * Does nothing if the layout has no custom_toolbar view, so the screen then has no action bar.
     * Otherwise the title is hidden and only the up affordance is shown.
     */
    private final void setupToolbar() {
        CustomToolbar toolbar = (CustomToolbar) this.findViewById(R.id.custom_toolbar);
        if(toolbar != null) {
            this.setSupportActionBar(toolbar);
            ActionBar actionBar = this.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The is_tablet resource picks the case: value 1 is the platform's portrait orientation
        // and applies only where is_tablet is false, so tablets may still rotate.
        if(!this.getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(1);
        }

        this.setContentView(R.layout.amb_activity);
        android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.amb_content, new CustomSettingsFragment());
        transaction.commit();
        // This must follow setContentView, since findViewById only finds the toolbar once the
        // layout is inflated.
        this.setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is the platform's android.R.id.home, the up arrow that setupToolbar enables.
        // Other items go straight to the superclass.
        if(item.getItemId() == 16908332) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
