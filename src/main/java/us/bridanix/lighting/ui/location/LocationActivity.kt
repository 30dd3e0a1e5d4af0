/*
 * Hosts the location flow and returns the chosen location to its caller as a UserLocation extra
 * under "location". It keeps the shared copy of postal code, coordinates and time zone, which
 * EditPostalCodeFragment and TimezoneFragment update through listener callbacks. Each fragment
 * replaces the other in R.id.amb_content and is built from this state. onCreate seeds the state
 * from saved instance state, else from a location extra in the launching intent, else from empty
 * defaults with the device time zone. Back and up navigation are allowed only when a location was
 * supplied at launch.
 */
package us.bridanix.lighting.ui.location

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import us.bridanix.ambient.R
import us.bridanix.lighting.model.UserLocation
import us.bridanix.lighting.ui.widgets.CustomToolbar
import us.bridanix.lighting.util.Logger
import java.util.TimeZone

class LocationActivity : AppCompatActivity(), EditPostalCodeFragment.PostalCodeListener, TimezoneFragment.TimezoneListener {
    companion object {
        private val TAG = LocationActivity::class.java.simpleName
    }

    // Sharable state
    private var postalCode: String? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var timezoneId: String? = null

    /**
     * Gates up navigation and the system back button.
     */
    private var hasInitialLocation: Boolean = false

    /**
     * Replaces whatever fragment is showing, so the editor is rebuilt from its arguments each
     * time; that is why every value must be kept here and not only in the fragment.
     */
    private fun showEditPostalCodeFragment(postalCode: String?, latitude: Double?, longitude: Double?, tzid: String?) {
        val fragment = EditPostalCodeFragment.newInstance(postalCode, latitude, longitude, tzid) as EditPostalCodeFragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.amb_content, fragment, "EditPostalCodeFragment")
        transaction.commit()
    }

    private fun showTimezoneFragment(tzid: String?) {
        val fragment = tzid?.let { TimezoneFragment.newInstance(it) } as TimezoneFragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.amb_content, fragment, "TimezoneFragment")
        transaction.commit()
    }

    /**
     * Listener overrides
     */

    override fun onPostalCodeChanged(postalCode: String?) {
        this.postalCode = postalCode
    }

    override fun onLatitudeChanged(latitude: Double?) {
        this.latitude = latitude
    }

    override fun onLongitudeChanged(longitude: Double?) {
        this.longitude = longitude
    }

    /**
     * The result combines the postal code and coordinates reported by the editor with timezoneId
     * from the latest time zone callback.
     */
    override fun onLocationConfirmed() {
        val intent = Intent().apply {
            putExtra("location", UserLocation(postalCode, latitude, longitude, timezoneId))
        }
        setResult(Activity.RESULT_OK, intent)

        // Finish our activity
        finish()
    }

    override fun onTimezoneIdChanged(tzid: String?) {
        this.timezoneId = tzid
    }

    /**
     * Stores the current zone before switching, so it is kept even if the list is left through
     * onBackClicked.
     */
    override fun onTimezoneRequested(tzid: String?) {
        this.timezoneId = tzid
        showTimezoneFragment(tzid)
    }

    /**
     * Rebuilds the editor with the new zone, and the editor's setTimezoneId then reports it back,
     * keeping both copies equal.
     */
    override fun onTimezoneSelected(tzid: String) {
        this.timezoneId = tzid
        showEditPostalCodeFragment(postalCode, latitude, longitude, tzid)
    }

    /**
     * Leaving the list without a choice restores the editor with the unchanged state.
     */
    override fun onBackClicked() {
        showEditPostalCodeFragment(postalCode, latitude, longitude, timezoneId)
    }

    /**
     * Without an initial location, back is swallowed so the activity cannot close without a
     * result.
     */
    override fun onBackPressed() {
        if (hasInitialLocation) {
            super.onBackPressed()
        }
    }

    /**
     * Activity overrides
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait, while tablets keep any orientation.
        if (!resources.getBoolean(R.bool.is_tablet))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.amb_activity)

        // Saved state wins over the intent so edits survive recreation. hasInitialLocation is not
        // saved; after recreation it is taken again from the launching intent.
        if (null != savedInstanceState) {
            postalCode = savedInstanceState.getString("postalCode")
            latitude = savedInstanceState.getSerializable("latitude") as Double?
            longitude = savedInstanceState.getSerializable("longitude") as Double?
            timezoneId = savedInstanceState.getString("timezoneId")
            hasInitialLocation = intent.extras?.get("location") != null
        } else {
            // Initialize fields
            if (intent.extras?.get("location") != null) {
                // The !! holds because the branch has just checked that the extra exists. The
                // destructuring follows UserLocation's component order: postal code, latitude,
                // longitude, time zone.
                val (userPostalCode, userLatitude, userLongitude, userTimezoneId) = intent.getParcelableExtra<UserLocation>("location")!!
                postalCode = userPostalCode
                latitude = userLatitude
                longitude = userLongitude
                timezoneId = userTimezoneId
                hasInitialLocation = true
            } else {
                // The empty code keeps Continue disabled until a valid one is typed. The
                // coordinates start at 0.0 so they already count as set, and the zone is the
                // device default.
                postalCode = ""
                latitude = 0.0
                longitude = 0.0
                val timeZone = TimeZone.getDefault()
                timezoneId = timeZone.id
            }
        }

        val toolbar =
            findViewById<CustomToolbar>(R.id.custom_toolbar)!!

        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.apply {
            // Up is shown only when the user may leave without choosing a location.
            if (hasInitialLocation) {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
            }
            setDisplayShowTitleEnabled(false)
        }

        if (hasInitialLocation) {
            toolbar.setNavigationOnClickListener {
                // Leaves with RESULT_CANCELED and no data.
                setResult(Activity.RESULT_CANCELED, null)
                finish()
            }
        }

        // Also runs on recreation, replacing any restored fragment with one built from the
        // restored state.
        showEditPostalCodeFragment(postalCode, latitude, longitude, timezoneId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Logger.info(TAG, "back navigation")
                // Routes up presses through the same gate as the system back button.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the four shared values under the same keys that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("postalCode", postalCode)
        outState.putSerializable("latitude", latitude)
        outState.putSerializable("longitude", longitude)
        outState.putString("timezoneId", timezoneId)
    }
}
