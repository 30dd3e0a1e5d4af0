/*
 * Finds the network addresses of lighting devices by browsing mDNS for HTTP services and matching
 * service names to requested MAC addresses. discoverAddresses holds a Wi-Fi multicast lock and
 * starts NsdManager discovery. It then blocks on a SyncResult until enough addresses arrive, a
 * discovery callback reports failure, or the wait time runs out. Matched services go into a queue
 * that is resolved one service at a time, and the queue, the resolving flag and the address set
 * are all guarded by locking on the queue.
 */
package us.bridanix.lighting.network.discovery

import android.annotation.SuppressLint
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import java.net.InetAddress
import java.util.LinkedList
import us.bridanix.lighting.presenter.MacAddress
import us.bridanix.lighting.util.AppResources
import us.bridanix.lighting.util.Logger
import us.bridanix.lighting.util.SyncResult
import us.bridanix.lighting.util.ThreadHelper

object MdnsAddressResolver {
	private val TAG = javaClass.simpleName

	/**
	 * Looks up one MAC and returns the first address in the set, or null when discovery returns
	 * null.
	 */
	fun findAddress(macAddress: MacAddress, waitTimeMs: Int): InetAddress? {
		val addresses = discoverAddresses(arrayOf(macAddress), waitTimeMs)
		return addresses?.first()
	}

	fun discoverAddresses(macAddresses: Array<MacAddress>, waitTimeMs: Int): Set<InetAddress>? {
		val wifi = AppResources.getSystemService(Context.WIFI_SERVICE) as WifiManager
		val lock = wifi.createMulticastLock("multicastLock").also {
			// With reference counting, the single acquire below needs exactly one release, which
			// both return paths make.
			it?.setReferenceCounted(true)
		}

		lock?.acquire()

		val mDnsIps = mutableSetOf<InetAddress>()
		val syncResult = SyncResult<Set<InetAddress>>()

		val mNSDManager = AppResources.getSystemService(Context.NSD_SERVICE) as? NsdManager
		if (mNSDManager == null) {
			Logger.error(TAG, "Error, Unable to access NsdManager")
			lock?.release()
			return null
		}

		val resolveQueue = LinkedList<NsdServiceInfo>()
		var isResolving = false
		// Declared as a var with a no-op body so onResolveDone can call it before the real body is
		// assigned below, because the closure reads the variable at call time.
		var resolveNextInQueue: () -> Unit = {}

		val onResolveSuccess: (InetAddress) -> Unit = { host ->
			synchronized(resolveQueue) {
				mDnsIps.add(host)
				// Because mDnsIps is a set, a host resolved twice counts once; SUCCESS wakes the
				// waiting caller once there are as many addresses as requested MACs.
				if (mDnsIps.size >= macAddresses.size)
					syncResult.sendResult(SyncResult.Status.SUCCESS, mDnsIps)

				Logger.debug(TAG, "Services Queued: " + resolveQueue
					.joinToString(", ") { it.serviceName })
			}
		}

		// A found or failed resolve takes its service off the queue and starts the next one.
		val onResolveDone: (NsdServiceInfo) -> Unit = { service ->
			synchronized(resolveQueue) {
				resolveQueue.remove(service)
				isResolving = false
				if (resolveQueue.size > 0)
					// The next resolve starts on another thread, which takes the lock again,
					// rather than from inside this resolve callback.
					ThreadHelper.runOnBackgroundThread {
						resolveNextInQueue()
					}
			}
		}

		resolveNextInQueue = {
			synchronized(resolveQueue) {
			// This throws if the queue is empty, so it is only called right after a push or while
			// entries remain.
			val first = resolveQueue.first

			Logger.debug(TAG, "Services Queued: " + resolveQueue
				.joinToString(", ") { it.serviceName })

			if (isResolving) {
				Logger.debug(TAG, "Service is Already Resolving: ${first.serviceName}")
			} else {
				Logger.debug(TAG, "Resolving Service: ${first.serviceName}")
				// Only one resolve runs at a time, and services found meanwhile wait in the queue
				// until onResolveDone starts the next one.
				isResolving = true

				mNSDManager.resolveService(first, object : NsdManager.ResolveListener {
					@SuppressLint("DefaultLocale")
					override fun onResolveFailed(nsdServiceInfo: NsdServiceInfo, i: Int) {
						Logger.debug(TAG, "Resolve failed - $i, for: ${nsdServiceInfo.serviceName}, at: ${nsdServiceInfo.host?.hostAddress}.")
						// This passes the queued object rather than the callback argument, so
						// remove() finds that same instance.
						onResolveDone(first)
					}

					@SuppressLint("DefaultLocale")
					override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
						Logger.debug(TAG, "Resolve Succeeded - ${serviceInfo.serviceName} - ${serviceInfo.host}")

						// The name is lowercased before matching, so the BRIDANIX_ prefix is dropped as
						// bridanix_ and a lowercase plainAddress must follow it.
						if (macAddresses.any { serviceInfo.serviceName.lowercase().removePrefix("bridanix_").startsWith(it.plainAddress) }) {
							onResolveSuccess(serviceInfo.host)
							onResolveDone(first)
						}
					}
				})
			}
			}
		}

		val onServiceFound: (NsdServiceInfo) -> Unit = { service ->
			Logger.debug(TAG, "Service Queued for Resolution: ${service.serviceName}")
			synchronized(resolveQueue) {
				// push adds at the head, and the head is what gets resolved, so the most recently
				// found service goes next.
				resolveQueue.push(service)
				resolveNextInQueue()
			}
		}

		val discoveryListener = ServiceDiscoveryListener(
			macAddresses,
			onServiceFound,
			syncResult
		)
		mNSDManager.discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener)

		val status = syncResult.awaitWithTimeout(waitTimeMs.toLong())
		if (SyncResult.Status.SUCCESS != status)
			Logger.debug(TAG, "mDNS timed out " + status?.name)

		try {
			mNSDManager.stopServiceDiscovery(discoveryListener)
		} finally {
			lock?.release()
		}

		// The copy is made under the lock the resolve callbacks use, since they may still be
		// adding hosts.
		val found = synchronized(resolveQueue) { mDnsIps.toSet() }
		Logger.warn(TAG, "IP Addresses found: " + found.map(InetAddress::getHostAddress))
		// When no address was found, this returns whatever syncResult holds instead of an empty
		// set.
		return if (found.isEmpty()) syncResult.result else found
	}

	class ServiceDiscoveryListener(
		private val macAddresses: Array<MacAddress>,
		private val onServiceMatched: (NsdServiceInfo) -> Unit,
		private val syncResult: SyncResult<Set<InetAddress>>
	) : NsdManager.DiscoveryListener {
		override fun onDiscoveryStarted(regType: String) {
			Logger.debug(TAG, "Service discovery started")
		}

		override fun onDiscoveryStopped(serviceType: String) {
			Logger.info(TAG, "Discovery stopped: $serviceType")
		}

		@SuppressLint("DefaultLocale")
		override fun onServiceFound(service: NsdServiceInfo) { // A service was found! Do something with it.
			Logger.debug(TAG, "Service discovery success -- $service - ${service.serviceName}")
			// Only HTTP services whose names start with BRIDANIX_ and a requested MAC are queued.
			// The BRIDANIX_ check is case-sensitive.
			if (service.serviceType != "_http._tcp.") {
				Logger.debug(TAG, "Unknown Service Type: ${service.serviceType}")
			} else if (!service.serviceName.startsWith("BRIDANIX_")) {
				Logger.debug(TAG, "Unknown Service Name: ${service.serviceName}")
			} else if (macAddresses.none { service.serviceName.lowercase().removePrefix("bridanix_").startsWith(it.plainAddress) }) {
				Logger.debug(TAG, "Found Wrong MAC Address: ${service.serviceName}")
			} else {
				onServiceMatched(service)
			}
		}

		override fun onServiceLost(service: NsdServiceInfo) {
			Logger.error(TAG, "service lost $service")
		}

		override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
			Logger.info(TAG, "Discovery failed: Error code: $errorCode")
			// Sending FAILURE ends the caller's wait before the timeout.
			syncResult.sendResult(SyncResult.Status.FAILURE)
		}

		override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
			Logger.info(TAG, "Discovery failed: Error code: $errorCode")
			syncResult.sendResult(SyncResult.Status.FAILURE)
		}
	}
}
