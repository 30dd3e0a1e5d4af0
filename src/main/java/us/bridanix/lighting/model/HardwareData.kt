/*
 * Holds a device's serial number, hardware id, version and production date.
 */
package us.bridanix.lighting.model

import java.util.Date

data class HardwareData(val serialNumber: String, val hardwareId: String, val hardwareVersion: String, val productionDate: Date)
