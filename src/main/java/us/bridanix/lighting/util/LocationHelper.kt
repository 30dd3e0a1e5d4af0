package us.bridanix.lighting.util

import us.bridanix.ambient.R
import us.bridanix.lighting.Application
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

/**
 * Given a country code and postal code, locates an entry in the
 * country's CSV file for the postal code coordinates.
 */
class LocationHelper(countryCode: String, postalCode: String) {
    /**
     * Fixed at construction; every later lookup returns null when it is false.
     */
    private val valid: Boolean
    private val countryCode: String = countryCode
    private var normalizedPostalCode: String? = null

    /** Creates an object that looks up locations from the CSV files. */
    init {

        // Normalize postal code and check validity for country code:
        normalizedPostalCode = normalizePostalCode(countryCode, postalCode)
        // A null result means the country code or postal code was rejected.
        valid = normalizedPostalCode != null
        if (!valid) {
            // The raw input is kept only for reference; no lookup uses it while valid is false.
            normalizedPostalCode = postalCode
        }
    }

    /** Returns true if a valid postal code was given for the country code. */
    fun isValid(): Boolean {
        return valid
    }

    /**
     * Reads the CSV file looking for the coordinates for the
     * postal code. Returns the entry, if found, or null if the
     * postal code was not found.
     */
    fun readCoordinates(): Coordinates? {
        if (!valid) {
            return null
        }
        try {
            // Only us and ca can reach here, because any other country code makes valid false.
            val stream = Application.getInstance().resources.openRawResource(getRawResId(countryCode))
            val isr = InputStreamReader(stream)
            val reader = BufferedReader(isr)
            val coordinates = findCoordinates(reader)
            reader.close()
            isr.close()
            stream.close()
            return coordinates
        } catch (e: IOException) {
            Logger.errorWithException(logTag, "Error in reading CSV file: ", e)
        } catch (e: NullPointerException) {
            Logger.errorWithException(logTag, "Error in reading CSV file: ", e)
        }
        return null
    }

    /**
     * Finds the coordinates for the postal code in an open CSV file.
     * Looks for an exact match. If the postal code was not found, returns null.
     *
     * @param reader The open file to read.
     * @return The coordinates for the postal code, or null if no coordinates
     * were found.
     */
    fun findCoordinates(reader: BufferedReader): Coordinates? {
        if (!valid) {
            return null
        }
        try {
            for (line in reader.lineSequence()) {
                // Columns are postal code, latitude and longitude, e.g. "02134,42.35,-71.13".
                // Trailing empty fields are dropped.
                val elements = line.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The match is exact and case-sensitive against the normalized form, e.g. "02134"
                // or "K1A 0B1". The first matching row wins.
                if (normalizedPostalCode == elements[0]) {
                    return Coordinates(elements[1].toDouble(), elements[2].toDouble())
                }
            }
        } catch (e: IOException) {
            Logger.errorWithException(logTag, "Error in reading CSV file: ", e)
        }
        return null
    }

    /** Contains latitude and longitude coordinates. */
    class Coordinates(val latitude: Double?, val longitude: Double?) {
        override fun toString(): String {
            return "[$latitude,$longitude]"
        }
    }

    /**
     * Utilities for parsing a countryCode, postalCode pair. The countryCode parameter
     * must be a two-letter lowercase code ("us" or "ca"). The postalCode parameter is
     * an (unvalidated) string of characters, cleaned of whitespace and the characters
     * . + * _ and - and converted to capitals.
     */
    companion object {
        /** Used for log and error messages. */
        private val logTag: String = LocationHelper::class.java.name
        /**
         * Accepts 9 digits, ZIP+4 with a hyphen, or 5 digits. Normalized input has no hyphen, so
         * only 5 or 9 digits pass there.
         */
        private val usZipPattern: kotlin.text.Regex = kotlin.text.Regex("[0-9]{9}|[0-9]{5}-[0-9]{4}|[0-9]{5}")

        // Letters used in Canadian postal codes (first letter: no D F I O Q U W Z), upper+lower case:
        private val caPostalPattern: kotlin.text.Regex = kotlin.text.Regex(
                "[[^dDfFiIoOqQuU]&&[a-vxyA-VXY]][0-9][a-zA-Z] ?[0-9][a-zA-Z][0-9]")

        /**
         * Returns true if the given postal code is a well-formed US ZIP code
         * (with or without hyphen), or is a well-formed Canadian postal code.
         */
        fun isValidPostalCode(postalCode: CharSequence): Boolean {
            // Checks the raw text without normalizing it. A lowercase Canadian code passes, but a
            // ZIP with spaces or dots does not.
            return (usZipPattern.matches(postalCode) ||
                    caPostalPattern.matches(postalCode))
        }

        /**
         * Removes punctuation from the postal code and does some additional
         * processing depending on the country code. Returns null if the given
         * arguments were invalid.
         */
        private fun normalizePostalCode(countryCode: String, postalCode: String): String? {

            // Remove punctuation and whitespace:
            var postalCode = postalCode
            // For example, " k1a-0b1 " becomes "K1A0B1", and "12345-6789" becomes "123456789" and
            // then "12345".
            postalCode = postalCode.replace("[ .+*_-]+".toRegex(), "")
            postalCode = postalCode.uppercase(Locale.getDefault())
            when (countryCode) {
                "us" -> {

                    // Reject if it's not a ZIP code:
                    if (!usZipPattern.matches(postalCode)) {
                        return null
                    }

                    // Pad to five digits with leading zeros:
                    if (postalCode.length < 5) {
                        val length = postalCode.length
                        postalCode = ("00000" + postalCode).substring(length)
                    }

                    // Keep only the 5-digit ZIP:
                    return postalCode.substring(0, 5)
                }

                "ca" -> {

                    // Reject if it's not a Canadian postal code:
                    if (!caPostalPattern.matches(postalCode)) {
                        return null
                    }

                    // Reinsert the " " after the third character:
                    postalCode = (postalCode.substring(0, 3) + " " + postalCode.substring(3))
                }

                else -> return null
            }

            return postalCode
        }

        /** Returns the resource id of the CSV file for the country code. */
        private fun getRawResId(countryCode: String): Int {
            // Other codes give 0; they never get here because the constructor rejects them.
            var rawId = 0
            when (countryCode) {
                "us" -> rawId = R.raw.postal_code_us
                "ca" -> rawId = R.raw.postal_code_ca
            }
            return rawId
        }

        /**
         * Returns a human-readable location string from the key to the postal_code_zz.csv.
         * Will not do local transforms.
         */
        fun formatLocation(key: String?): String {
            // A null key gives an empty string.
            var locationString = ""
            key?.let {
                locationString = key.replace("_", " ")
                val locations = locationString.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The last two path parts are reversed, e.g. "America/Indiana/Knox" becomes "Knox,
                // Indiana" and "America/New_York" becomes "New York, America". A single part is
                // used as it is.
                locationString = if (locations.size == 1) locations[0] else locations[locations.size - 1] + ", " + locations[locations.size - 2]
            }
            return locationString
        }
    }
}
