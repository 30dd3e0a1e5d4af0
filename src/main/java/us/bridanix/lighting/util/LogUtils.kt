@file:JvmName("LogUtilsKt")

package us.bridanix.lighting.util

/** Hides a value in the logs: all but its last four characters become '*' (short values wholly). */
fun String?.mask(): String {
    if (this == null) {
        return "null"
    }
    val shown = if (length > 8) 4 else 0
    return "*".repeat(length - shown) + takeLast(shown)
}

/** The same as [String.mask], for callers that pass the value. */
@JvmName("maskValue")
fun mask(value: String?): String = value.mask()
