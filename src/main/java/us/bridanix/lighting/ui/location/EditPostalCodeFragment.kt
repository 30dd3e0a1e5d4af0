/*
 * Lets the user enter a postal code and pick a time zone, then resolves the code to coordinates
 * before confirming the location. The hosting activity must implement PostalCodeListener, and each
 * setter writes the local field and then forwards the value to it. This gives the activity a copy
 * of the state that outlives this fragment. onViewCreated seeds the fields from the four arguments
 * written by newInstance, the text watcher keeps postalCode in step with the input, and
 * updateContinueButton enables Continue only once all four values are present. Continue runs
 * searchForZipCode, which either reports coordinates and calls onLocationConfirmed, or re-enables
 * input and shows an alert.
 */
package us.bridanix.lighting.ui.location

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import us.bridanix.ambient.R
import us.bridanix.lighting.dialog.SyncAlert
import us.bridanix.lighting.ui.ToolbarFragment
import us.bridanix.lighting.ui.widgets.FontIcon
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.LocationHelper
import java.util.Date
import java.util.TimeZone

class EditPostalCodeFragment : ToolbarFragment() {
    companion object {
        private val TAG = EditPostalCodeFragment::class.java.simpleName

        // Factory that takes the full location state

        fun newInstance(
            postalCode: String?,
            latitude: Double?,
            longitude: Double?,
            timezoneId: String?
        ): Fragment =
            EditPostalCodeFragment().apply {
                // Latitude and longitude go in as Serializable so a null Double survives the
                // bundle. onViewCreated requires all four keys, even with null values, and throws
                // if any is missing.
                setArguments(Bundle().apply {
                    putString("postalCode", postalCode)
                    putSerializable("latitude", latitude)
                    putSerializable("longitude", longitude)
                    putString("timezoneId", timezoneId)
                })
            }
    }

    /**
     * Callbacks into the hosting activity, which onViewCreated obtains by casting activity; a host
     * that does not implement this interface makes that cast throw.
     */
    interface PostalCodeListener {
        fun onPostalCodeChanged(postalCode: String?)
        fun onLatitudeChanged(latitude: Double?)
        fun onLongitudeChanged(longitude: Double?)
        fun onTimezoneIdChanged(tzid: String?)
        fun onTimezoneRequested(tzid: String?)
        fun onLocationConfirmed()
    }

    /**
     * Assigned in onViewCreated, and every setter below uses it, so calling a setter before the
     * view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: PostalCodeListener

    // ToolbarFragment
    override val titleResId: Int? = R.string.settings_postal_code_title

    private lateinit var postalCodeEditText: EditText
    private lateinit var clearTextFontIcon: FontIcon
    private lateinit var currentTimezone: View
    private lateinit var continueBtn: Button
    private lateinit var spinnerView: ProgressBar

    /**
     * Working copy of the location; each value is also pushed to listener whenever it changes.
     */
    private var postalCode: String? = null
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var timezoneId: String? = null

    fun getPostalCode(): String? = postalCode

    fun setPostalCode(postalCode: String?) {
        this.postalCode = postalCode
        listener.onPostalCodeChanged(postalCode)
    }

    fun setLatitude(latitude: Double?) {
        this.latitude = latitude
        listener.onLatitudeChanged(latitude)
    }

    fun setLongitude(longitude: Double?) {
        this.longitude = longitude
        listener.onLongitudeChanged(longitude)
    }

    private fun setTimezoneId(timezoneId: String?) {
        this.timezoneId = timezoneId
        listener.onTimezoneIdChanged(timezoneId)
    }

    /**
     * Locks the input while a lookup runs: it disables the text field and clear icon, makes the
     * time zone row unclickable and shows the spinner. Passing true reverses each of these steps.
     */
    private fun setInputEnabled(enabled: Boolean) {
        postalCodeEditText.isEnabled = enabled
        clearTextFontIcon.isEnabled = enabled
        currentTimezone.isClickable = enabled
        spinnerView.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    /**
     * Continue is enabled only when postalCode is non-empty, both coordinates are non-null and
     * timezoneId is non-empty. For example, a valid code with latitude 0.0, longitude 0.0 and a
     * zone enables it, while the empty code the activity passes on first launch leaves it
     * disabled.
     */
    private fun updateContinueButton() {
        val latSet = postalCode?.isNotEmpty() ?: false && latitude != null && longitude != null
        val lngSet = timezoneId?.isNotEmpty() ?: false
        val isLocationSet = latSet && lngSet
        val showContinueButton = isLocationSet
        Logger.debug(TAG, "isLocationSet: $isLocationSet")
        continueBtn.isEnabled = showContinueButton
    }

    /**
     * Runs the lookup off the main thread. The code is tried as a "us" code first and, only if
     * that LocationHelper rejects it, as a "ca" code; readCoordinates is read from the first one
     * that is valid.
     */
    private fun searchForZipCode() {
        launch {
            setInputEnabled(false)
            // Disabled separately because setInputEnabled leaves the button alone; this prevents a
            // second lookup while this one runs.
            continueBtn.isEnabled = false
            // A null postalCode, which the watcher stores for invalid text, is searched as an
            // empty string.
            val postalCode = postalCode ?: ""
            val searchResult = withContext(Dispatchers.IO) {
                val usLocator = LocationHelper("us", postalCode)
                val caLocator = LocationHelper("ca", postalCode)
                if (usLocator.isValid()) {
                    usLocator.readCoordinates()
                } else if (caLocator.isValid()) {
                    caLocator.readCoordinates()
                } else {
                    // Unsupported postal code format
                    Logger.debug(TAG, "Postal code unsupported $postalCode")
                    null
                }
            }
            // On success only the coordinates are updated before confirming, because the activity
            // builds its result from the values it already received through the listener.
            if (null != searchResult) {
                setLatitude(searchResult.latitude)
                setLongitude(searchResult.longitude)
                listener.onLocationConfirmed()
            } else {
                // On failure the inputs come back but Continue stays disabled until the next edit
                // that yields a valid code, provided the other values are still set.
                setInputEnabled(true)
                continueBtn.isEnabled = false
                // Alert user
                withContext(Dispatchers.IO) {
                    SyncAlert(
                        R.string.settings_postal_code_alert_title,
                        R.string.settings_postal_code_alert_message_postal_code_not_found,
                        R.string.amb_icon_check,
                        iconResId = R.string.amb_icon_error_solid,
                        showPositive = true
                    ).showAlert(activity)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setShowUpArrow(true)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_edit_postal_code, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResumeTasks() {
        // No cached views to clear.
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // Must run before the setters below, since each of them calls listener.
        listener = activity as PostalCodeListener

        clearTextFontIcon = rootView.findViewById<FontIcon>(R.id.postal_code_clear)!!.apply {
            setOnClickListener {
                // Clearing goes through the text watcher, so postalCode and the Continue button
                // update just as they do for typed input.
                postalCodeEditText.setText(null)
            }
        }

        currentTimezone = rootView.findViewById<View>(R.id.current_timezone)!!.apply {
            setOnClickListener {
                // Hides the keyboard before the activity swaps this fragment for the time zone
                // list.
                val imm = context
                    ?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(rootView.windowToken, 0)
                listener.onTimezoneRequested(timezoneId)
            }
        }

        val timezoneLongName = rootView.findViewById<TextView>(R.id.timezone_long_name)!!
        val timezoneShortName = rootView.findViewById<TextView>(R.id.timezone_short_name)!!

        rootView.findViewById<ImageView>(R.id.chevron)!!.run {
            visibility = View.VISIBLE
            setRotation(180f)
        }

        spinnerView = rootView.findViewById(R.id.editScene_progressSpinner)!!
        // Hidden until setInputEnabled(false) shows it during a lookup.
        spinnerView.visibility = View.GONE

        continueBtn = rootView.findViewById<Button>(R.id.continue_button)!!.apply {
            setOnClickListener {
                // Validate zip code and compute lat/lng
                searchForZipCode()
            }
        }

        postalCodeEditText = rootView.findViewById(R.id.edit_postal_code)!!

        // Get the current state from arguments
        val args = arguments
        // All four keys must exist even when their values are null; newInstance always writes all
        // four.
        if (null == args || !args.containsKey("postalCode") || !args.containsKey("latitude")
            || !args.containsKey("longitude") || !args.containsKey("timezoneId")
        ) {
            // Can't do anything without input arguments
            throw IllegalArgumentException("Starting $TAG with a bad bundle $args")
        }

        // Each setter also forwards its value, so the activity's copy matches the arguments.
        setPostalCode(args.getString("postalCode"))
        setLatitude(args.getSerializable("latitude") as Double?)
        setLongitude(args.getSerializable("longitude") as Double?)
        setTimezoneId(args.getString("timezoneId"))

        // Set before the watcher is added, so restoring the text triggers no validation and
        // postalCode keeps the argument value as given.
        postalCodeEditText.setText(postalCode)

        postalCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Invalid text is stored as null rather than as the raw string, so
                // updateContinueButton treats it as unset and the activity receives null.
                if (!LocationHelper.isValidPostalCode(s)) {
                    Logger.debug(TAG, "invalid postal code '$s'")
                    setPostalCode(null)
                } else {
                    setPostalCode(s.toString())
                }
                updateContinueButton()
            }
        })

        // An unrecognized ID makes TimeZone.getTimeZone return GMT, so the labels then show GMT
        // instead of failing.
        val timezone = TimeZone.getTimeZone(timezoneId)
        timezoneLongName.text = LocationHelper.formatLocation(timezone.id)
        // The short name depends on whether daylight time is in effect right now, so the same zone
        // can show different abbreviations in summer and in winter.
        timezoneShortName.text = timezone.getDisplayName(timezone.inDaylightTime(Date()), TimeZone.SHORT)

        // Evaluated once here because the watcher only fires on later edits.
        updateContinueButton()
    }
}
