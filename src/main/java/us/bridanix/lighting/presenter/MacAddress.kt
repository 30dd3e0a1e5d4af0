/*
 * Normalizes a MAC address string into uppercase colon-separated pairs, then offers a format
 * check, a lowercase separator-free form and case-insensitive equality built on that value.
 */
package us.bridanix.lighting.presenter

import java.util.regex.Pattern

class MacAddress(addressNullable: String?) {
    /**
     * For example, "aa-bb.cc:dd-ee-ff" becomes "AABBCCDDEEFF" and then "AA:BB:CC:DD:EE:FF"; a null
     * input keeps value null.
     */
    private val value: String? = addressNullable
        ?.replace(":", "")
        ?.replace("-", "")
        ?.replace(".", "")
        ?.uppercase()
        ?.replace("(\\w{2})(?!$)".toRegex(), "$1:")

    val isValid: Boolean
        get() = value?.let {
            val pattern = Pattern.compile("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$")
            pattern.matcher(it).matches()
        } == true

    @Suppress("unused")
    val compactAddress: String
        get() = plainAddress

    val plainAddress: String
        get() = toString().replace(":", "").lowercase()

    override fun equals(other: Any?): Boolean =
        this === other || other != null
            && other is MacAddress
            && value?.equals(other.value, ignoreCase = true) == true

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = value ?: ""
}
