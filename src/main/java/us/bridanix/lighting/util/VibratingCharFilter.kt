package us.bridanix.lighting.util

import android.content.Context
import android.os.Vibrator
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

class VibratingCharFilter(private val context: Context?) : InputFilter {
    /*
     * Returns true if the given character is allowed by the filter.
     */
    private fun isAllowedChar(c: Char): Boolean {
        // Each char is checked on its own, so both halves of a surrogate pair are dropped.
        var isAllowed = true

        // If the character is a high-surrogate or a low-surrogate, it is not allowed.
        // This is especially important for handling emoji characters (which comprise of 2 surrogates);
        // we do not allow it directly or indirectly (by pasting).
        if (c.isHighSurrogate() || c.isLowSurrogate()) {
            isAllowed = false
        }

        // If the character matches the disallowed pattern, it is not allowed.
        if (disallowedChars.matches(c.toString())) {
            isAllowed = false
        }
        return isAllowed
    }

    /*
     * Returns the filtered CharSequence.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

        // Replacements shorter than the replaced text (deletions) are not filtered
        val replacement = end - start
        // Per the InputFilter contract, null keeps the proposed text unchanged. Deletions are
        // therefore never filtered.
        if ((replacement < (dend - dstart))) {
            return null
        }
        val filteredStringBuilder = StringBuilder(replacement) // Guess at how long the result will be
        var filteredCharSequence: CharSequence? = filteredStringBuilder
        var modifications = false
        for (i in start..<end) {
            val currentChar = source[i]
            if (isAllowedChar(currentChar)) {
                filteredStringBuilder.append(currentChar)
            } else {
                modifications = true
            }
        }
        // With nothing removed, null keeps the original text and its spans, and the device does
        // not vibrate.
        if (!modifications) {
            return null
        } else {
            // One short vibration per edit, however many characters were dropped.
            vibrator?.vibrate(10) // Vibrate for period of 10ms
        }

        // Keep the source's spans on the filtered text:
        if (source is Spanned) {
            // Only a Spanned source gets its spans copied; a plain source returns the
            // StringBuilder.
            val spannableStringBuilder = SpannableString(filteredCharSequence)
            TextUtils.copySpansFrom(source,
                    start,  // filter offset
                    start + filteredStringBuilder.length,  // end of the copied range
                    null,  // all types
                    spannableStringBuilder,  // the trimmed version
                    0)    // offset in the destination
            filteredCharSequence = spannableStringBuilder
        }
        return filteredCharSequence
    }

    companion object {
        /*
         * Matches any character that is not a word character, whitespace or one of : . , _ ' / -
         */
        private val disallowedChars = kotlin.text.Regex("[^\\w\\s:.,_'/-]")

        /**
         * Returns a new array with the filter last; the given array is not changed.
         */
        fun appendFilter(filters: Array<InputFilter>, filter: InputFilter): Array<InputFilter> {
            return concatFilters(filters, arrayOf(filter))
        }

        fun concatFilters(filter1: Array<InputFilter>, filter2: Array<InputFilter>): Array<InputFilter> {
            // The cast holds because the two copies fill every slot.
            val result = arrayOfNulls<InputFilter>(filter1.size + filter2.size)
            System.arraycopy(filter1, 0, result, 0, filter1.size)
            System.arraycopy(filter2, 0, result, filter1.size, filter2.size)
            @Suppress("UNCHECKED_CAST")
            return result as Array<InputFilter>
        }
    }
}
