/*
 * Checks strings of the form LWP, one of six two-letter codes, an underscore and twelve hex
 * digits, and splits valid ones into their code and ID. Invalid input logs an error and yields an
 * empty string.
 */
package us.bridanix.lighting.util

import java.util.regex.Pattern
import us.bridanix.lighting.util.ProductCodeKt.getProductType

object QrUtils {

    private val TAG = QrUtils::class.java.simpleName

    /**
     * LWP - Must exist
     * ID, IS, PS, PD, OS, IR - must exist, enumerated.
     * _ - must exist
     * Twelve characters of hex digits.
     */
    private val QR_PATTERN: Pattern = Pattern.compile("(LWP){1}(ID|IS|PD|PS|OS|IR){1}_[0-9A-Fa-f]{12}")

    @JvmStatic
    fun isValidQrCode(qrCode: String): Boolean {
        return QR_PATTERN.matcher(qrCode).matches()
    }

    @JvmStatic
    fun getDeviceTypeFromQr(qrCode: String): String {
        // For "LWPIS_0123456789ab" the code is "IS". An invalid string passes "" to
        // getProductType.
        return getProductType(getCodeFromQr(qrCode))?.typeName
                ?: "unknown"
    }

    @JvmStatic
    fun getIdFromQr(qrCode: String): String {
        if (!isValidQrCode(qrCode)) {
            Logger.error(TAG, "Invalid QR code format $qrCode")
            return ""
        }
        val parts: List<String> = qrCode.split("_".toRegex()).dropLastWhile { it.isEmpty() }
        // After validation there is exactly one underscore, so parts[1] is the twelve hex digits.
        return parts[1]
    }

    @JvmStatic
    fun getCodeFromQr(qrCode: String): String {
        if (!isValidQrCode(qrCode)) {
            Logger.error(TAG, "Invalid QR code format $qrCode")
            return ""
        }
        val parts = qrCode.split("_".toRegex()).dropLastWhile { it.isEmpty() }
        return parts[0].substring(3)
    }
}
