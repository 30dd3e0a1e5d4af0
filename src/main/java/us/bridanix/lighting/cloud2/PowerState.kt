package us.bridanix.lighting.cloud2

import com.google.gson.annotations.SerializedName

/**
 * Power state of a device as the cloud reports it ("on", "off", "faulted").
 */
enum class PowerState(private val state: String) {
    @SerializedName("on")
    ON("on"),
    @SerializedName("off")
    OFF("off"),
    @SerializedName("faulted")
    FAULTED("faulted");

    fun isOn(): Boolean = this == ON

    /**
     * Constants are immutable, so the copy is the same constant.
     */
    val copy: PowerState
        get() = this

    companion object {
        /**
         * The constant named by state, ignoring case; null for null or an unknown state.
         */
        fun fromState(state: String?): PowerState? = values().firstOrNull { it.state.equals(state, ignoreCase = true) }
    }
}
