package us.bridanix.lighting.feature.device

import us.bridanix.lighting.device.LocalResourceItem

/**
 * Provisioning data handed to OnBoarder.provisionDevice: the device's OCF resource.
 */
typealias ProvisionData = LocalResourceItem
