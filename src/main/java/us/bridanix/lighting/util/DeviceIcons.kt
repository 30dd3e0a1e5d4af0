/*
 * Keeps three parallel arrays of string resource ids for each device icon (off glyph, on glyph,
 * label) and pairs them by shared index into IconEntry objects. It also builds the on/off glyph
 * map for a device, using the light glyphs from app resources for any side that is missing. It
 * converts a single-character glyph to its four-digit hex code and back. Each conversion returns
 * its input unchanged when that input does not look like the form it converts from.
 */
package us.bridanix.lighting.util

import org.apache.commons.lang3.StringEscapeUtils
import us.bridanix.ambient.R

/**
 * Device icon catalogue and icon-code conversion utilities.
 */
object DeviceIcons {

    private val simpleName = DeviceIcons::class.java.simpleName

    // 17 values each, indexed 1-to-1 with [labelIds]
    private val offIconIds = intArrayOf(
        R.string.amb_icon_chandelier_off,
        R.string.amb_icon_light_off,
        R.string.amb_icon_desk_lamp_off,
        R.string.amb_icon_sconce_off,
        R.string.amb_icon_ceiling_light_off,
        R.string.amb_icon_pendant_off,
        R.string.amb_icon_track_off,
        R.string.amb_icon_power_off,
        R.string.amb_icon_ambient_dimmer_off,
        R.string.amb_icon_switch_off,
        R.string.amb_icon_outlet_dimmer_off,
        R.string.amb_icon_outlet_switch_off,
        R.string.amb_icon_outdoor_power_strip_off,
        R.string.amb_icon_outlet_off,
        R.string.amb_icon_floor_lamp_off,
        R.string.amb_icon_ceiling_lights_off,
        R.string.amb_icon_ceiling_fan_off,
    )

    /**
     * Must keep the same length and order as offIconIds; getIconEntries walks offIconIds.indices,
     * so a shorter array here or in labelIds throws while building entries.
     */
    private val onIconIds = intArrayOf(
        R.string.amb_icon_chandelier_on,
        R.string.amb_icon_light_on,
        R.string.amb_icon_desk_lamp_on,
        R.string.amb_icon_sconce_on,
        R.string.amb_icon_ceiling_light_on,
        R.string.amb_icon_pendant_on,
        R.string.amb_icon_track_on,
        R.string.amb_icon_power_on,
        R.string.amb_icon_ambient_dimmer_on,
        R.string.amb_icon_switch_on,
        R.string.amb_icon_outlet_dimmer_on,
        R.string.amb_icon_outlet_switch_on,
        R.string.amb_icon_outdoor_power_strip_on,
        R.string.amb_icon_outlet_on,
        R.string.amb_icon_floor_lamp_on,
        R.string.amb_icon_ceiling_lights_on,
        R.string.amb_icon_ceiling_fan_on,
    )

    private val labelIds = intArrayOf(
        R.string.amb_icon_chandelier_label,
        R.string.amb_icon_light_label,
        R.string.amb_icon_desk_lamp_label,
        R.string.amb_icon_sconce_label,
        R.string.amb_icon_ceiling_light_label,
        R.string.amb_icon_pendant_label,
        R.string.amb_icon_track_label,
        R.string.amb_icon_power_label,
        R.string.amb_icon_ambient_dimmer_label,
        R.string.amb_icon_switch_label,
        R.string.amb_icon_outlet_dimmer_label,
        R.string.amb_icon_outlet_switch_label,
        R.string.amb_icon_outdoor_power_strip_label,
        R.string.amb_icon_outlet_label,
        R.string.amb_icon_floor_lamp_label,
        R.string.amb_icon_ceiling_lights_label,
        R.string.amb_icon_ceiling_fan_label,
    )

    class IconEntry(val offIconRes: Int, val onIconRes: Int, val labelRes: Int)

    @JvmStatic
    fun getIconEntries(): List<IconEntry> =
        (offIconIds.indices).map { i -> IconEntry(offIconIds[i], onIconIds[i], labelIds[i]) }

    /**
     * Builds the device icon map.
     * Falls back to the default light icons when [onIconPair] or [offIconPair] is null.
     */
    @JvmStatic
    fun buildIconMap(onIconPair: String?, offIconPair: String?): Map<String, String> {
        // Each null argument is replaced on its own, so a given on glyph can sit beside a default
        // off glyph.
        return mapOf(
            "deviceIconOn" to (onIconPair ?: defaultOnIcon()),
            "deviceIconOff" to (offIconPair ?: defaultOffIcon())
        )
    }

    /**
     * Converts a hex string (e.g. "f02f") to its unicode character representation.
     */
    @JvmStatic
    fun hexToUnicode(hexString: String): String {
        // Input of one character (or none) is taken to be a glyph already.
        if (hexString.length < 2) {
            Logger.debug(simpleName, "HexString is likely already unicode. $hexString")
            return hexString
        }
        // Strips at most one leading and one trailing double quote, so "\"f02f\"" becomes f02f.
        val sanitized = hexString.replace("^\"|\"$".toRegex(), "")
        if (sanitized.isNotEmpty()) {
            val unicodeString = "\\u$sanitized"
            try {
                return StringEscapeUtils.unescapeJava(unicodeString)
            } catch (e: Exception) {
                Logger.warn(simpleName, "Failed to convert from HexString to Unicode. ${e.message}")
            }
        }
        // Reached after a failed unescape, or when only quotes were given, for example "\"\"".
        return hexString
    }

    /** Converts a unicode icon character back to its hex string form. */
    @JvmStatic
    fun unicodeToHex(icon: String): String {
        if (icon.toCharArray().isEmpty()) {
            Logger.warn(simpleName, "Cannot convert Unicode to HexString, icon char array is empty. $icon")
            return icon
        }
        // Two or more chars, including a surrogate pair, are returned as is.
        if (icon.length > 1) {
            Logger.warn(simpleName, "Icon is likely already a HexString, cannot convert to HexString unless icon is Unicode. $icon")
            return icon
        }
        // A char code is at most 0xFFFF, so OR-ing in 0x10000 always yields five hex digits, and
        // dropping the first leaves a zero-padded four: 'A' 0x41 gives "10041", then "0041".
        return Integer.toHexString(icon.toCharArray()[0].code or 0x10000).substring(1)
    }

    /**
     * The literal fallbacks are used only when the resource lookup returns null.
     */
    private fun defaultOffIcon(): String = AppResources.getString(R.string.amb_icon_light_off) ?: "i"
    private fun defaultOnIcon(): String = AppResources.getString(R.string.amb_icon_light_on) ?: "l"
}
