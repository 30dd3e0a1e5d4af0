package us.bridanix.lighting.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.iotivity.base.OcConnectivityType
import org.iotivity.base.OcPlatform
import org.iotivity.base.OcPlatform.OnResourcesFoundListener
import org.iotivity.base.OcResource
import us.bridanix.lighting.Application
import us.bridanix.lighting.device.LocalResourceItem
import us.bridanix.lighting.model.OcfKey
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Helpers for discovering OCF resources.
 */
object OCFHelper {
    private val TAG = OCFHelper::class.java.simpleName

    // Resource URIs that are handled by the app
    private val knownUris = setOf(
            "/ambient/binarySwitch",
            "/wambient/binarySwitch",
            "/wambient/dimmer",
            "/ambient/dimmer",
            "/a/sceneCollection",
            "/bridanix/resource")

    /**
     * Each call receives a whole batch. Null means the search failed, and an empty list means
     * nothing usable was found.
     */
    interface ResourcesCallback {
        /**
         * Found resources to add
         *
         * @param localResourceList List of discovered resources
         */
        fun onResourcesFound(localResourceList: List<LocalResourceItem>?)
    }

    /**
     * Callback interface use by [OcPlatform.findResources] to return results of ocf/iotivity resource discovery
     */
    interface ResourceCallback {
        /**
         * Found resources to add
         *
         * @param resource Resource found (or null if timeout is reached and no resource was found)
         */
        fun onResourceFound(resource: LocalResourceItem?)
    }

    /**
     * Useful for finding OCF Resource using findResources
     *
     * @param ipAddress IPv4 address to use for looking for resource.
     * @param listener Callback that will be notified of resources we find
     */
    @JvmStatic
    fun findResources(ipAddress: String = "", listener: ResourcesCallback) {
        // Each query starts its own discovery, so the listener can be called once per query and
        // per responding batch, with results split across calls.
        val queries = arrayOf(
            "/oic/res?rt=oic.r.bridanix.lighting",
            "/oic/res?rt=x.com.bridanix.resource"
        )
        val onResourceFoundsListener: OnResourcesFoundListener = object : OnResourcesFoundListener {
            override fun onFindResourcesFailed(throwable: Throwable, s: String) {
                Logger.errorWithThrowable(TAG, "Error in findItems", throwable)
                listener.onResourcesFound(null)
            }

            override fun onResourcesFound(ocResources: Array<OcResource>) {
                val resourceList: MutableList<LocalResourceItem> = ArrayList()
                for (res in ocResources) {
                    val uri = res.uri
                    // Only URIs in knownUris become items; everything else is logged and skipped
                    // without being wrapped.
                    if (knownUris.contains(uri)) {
                        val resItem = LocalResourceItem(res)
                        // Only keep the resources that are supported, release the others
                        if (resItem.isSupported()) {
                            resourceList.add(resItem)
                        } else resItem.release()
                    } else {
                        Logger.error(TAG, "Found unexpected resource $uri - ignoring")
                    }
                }
                // We need to return the list of resources found
                listener.onResourcesFound(resourceList)
            }
        }
        for (travelQuery in queries) {
            try {
                Logger.debug(TAG, "Attempting to find OCF Resource with the uri: $travelQuery")
                OcPlatform.findResources(
                    ipAddress,
                    travelQuery,
                    EnumSet.of(OcConnectivityType.CT_ADAPTER_IP),
                    onResourceFoundsListener
                )
            } catch (e: Exception) {
                Logger.errorWithException(TAG, "Failed to invoke find resource: \"$travelQuery\"", e)
                // A failure in one query reports null but does not stop the other query, so a null
                // can be followed by a real list.
                listener.onResourcesFound(null)
            }
        }
    }

    /**
     * Finds secure resources by just using findResources to find the coaps host for that ip
     *
     * @param ipAddress IP address to find secure resource on
     * @param listener interface to pass the found resource to
     * @param retry number of retries done so far
     */
    @JvmStatic
    fun findSecureResource(ipAddress: String, listener: ResourceCallback, retry: Int = 0) {
        // The timeout is created before the search so the result listener can cancel it. Its
        // fallback is a fresh search with retry + 1.
        val attemptSettled = AtomicBoolean(false)
        val secFindSecureResourceTimeout = this.launchTimeout(listener, retry) {
            if (attemptSettled.compareAndSet(false, true)) this.findSecureResource(ipAddress, listener, retry + 1)
        }

        val onResourceFoundsListener = object : OnResourcesFoundListener {
            override fun onResourcesFound(ocResources: Array<OcResource?>) {
                Logger.debug(TAG, "secure resources found : ${ocResources.size}")
                var ocResource: OcResource? = null
                for (res in ocResources) {
                    // This takes the first resource whose host contains the requested address.
                    // Batches without a match leave the timeout running.
                    if (res?.host?.contains(ipAddress) == true) {
                        ocResource = res
                        break
                    }
                }
                if (ocResource != null) {
                    val listHosts = ocResource.allHosts
                    val secureHost = findCoapsHost(listHosts, ipAddress)
                    if (secureHost != null) {
                        // Once this attempt has reported or handed over to a retry, later answers are ignored.
                        if (!attemptSettled.compareAndSet(false, true)) return
                        Logger.debug(TAG, "setting resource host: $secureHost")
                        // Rewriting the host sends later requests for this resource to the coaps
                        // endpoint.
                        ocResource.host = secureHost
                        listener.onResourceFound(LocalResourceItem(ocResource))
                        // Cancelling stops the pending retry or null report, so the caller gets a
                        // single result for this attempt.
                        secFindSecureResourceTimeout.cancel()
                    } else {
                        Logger.error(TAG, "No coaps host found!")
                    }
                }
            }

            override fun onFindResourcesFailed(received_err: Throwable, uriPath: String) {
                Logger.errorWithThrowable(TAG, "Error in findSecureItems ", received_err)
                // If we get an error we should at least not wait for timeout
                listener.onResourceFound(null)
                secFindSecureResourceTimeout.cancel()
            }
        }
        try {
            OcPlatform.findResources(ipAddress, "/oic/res?rt=x.com.bridanix.eliot", EnumSet.of(OcConnectivityType.CT_ADAPTER_IP), onResourceFoundsListener)
            secFindSecureResourceTimeout.start()
        } catch (e: Exception) {
            // The timeout is already running here, so a throw still leads to a retry or a null
            // result after 2 s.
            Logger.errorWithException(TAG, "Failed to find secure resource", e)
        }
    }

    private fun launchTimeout(listener: ResourceCallback, retry: Int, callback: (() -> Unit)?): Deferred<Unit> {
        // async uses the default start mode, so the 2 s countdown begins as soon as this is
        // called.
        return CoroutineScope(Dispatchers.Default).async {
            delay(2000)

            // Retries 0 to 3 start another search. After the first attempt plus four retries,
            // about 10 s in all, the listener gets null.
            if (retry < 4) {
                callback?.invoke()
                Logger.error(TAG, "Timeout, no secure resource found.  Attempting a retry")
            } else {
                Logger.error(TAG, "Timeout, no secure resource found")
                listener.onResourceFound(null)
            }
        }
    }

    /**
     * Removes all dashes from a token or RI.
     *
     * @param token Text input
     * @return The token without dashes, or null if the token is null
     */
    @JvmStatic
    fun removeDashes(token: String?): String? {
        // For example, "ab-12-cd" becomes "ab12cd".
        return token?.replace("-", "")
    }

    /**
     * Helper function for finding the coaps host from a list
     *
     * @param hostList List of hosts
     * @param ipAddress IP address of lookup
     * @return The secure host or null if nothing found
     */
    @JvmStatic
    fun findCoapsHost(hostList: List<String>, ipAddress: String): String? {
        for (host in hostList) {
            // The host must both use the coaps scheme and contain the address; the first such host
            // in list order wins.
            if (host.contains("coaps") && host.contains(ipAddress)) {
                return host
            }
        }
        return null
    }

    /**
     * Returns the v1 or v2 key of the given item
     *
     * @param key The item holding both keys
     * @return The associated key to use for the specific version
     */
    @JvmStatic
    fun selectKey(key: OcfKey, isVersion2: Boolean): String? {
        if (isVersion2) {
            return key.v2Key
        }
        return key.v1Key
    }

    private const val OIC_CLIENT_DB_DAT = "oic_svr_db_client.dat"

    /**
     * Copies the OIC client DB file from the assets to the app's files directory
     */
    fun copyOicDbFile() {
        // Directory the DB file is copied to
        val iotivity_api_db_path = Application.getInstance().filesDir.path + "/"
        // The copy runs in 1 KB chunks and overwrites any existing file.
        val buffer = ByteArray(1024)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
        inputStream = Application.getInstance().assets.open(OIC_CLIENT_DB_DAT)
        val directory = File(iotivity_api_db_path)
            if (!directory.exists() || !directory.isDirectory) {
                // If the directory can't be made, opening the output file below throws and is
                // logged like any other failure.
                directory.mkdirs()
            }
            outputStream = FileOutputStream(iotivity_api_db_path + OIC_CLIENT_DB_DAT)
            var read: Int
            read = inputStream.read(buffer)
            while (read != -1) {
                outputStream.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        } catch (e: Exception) {
            // Failures are only logged, so the caller can't tell whether the copy succeeded, and a
            // partly written file may remain.
            Logger.errorWithException(TAG, "Unable to setup the OIC Client DB file", e)
        } finally {
            // Each stream closes in its own try, so a failure closing one still lets the other
            // close.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    Logger.error(TAG, e.message)
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    Logger.errorWithException(TAG, "Unable to setup the OIC Client DB file", e)
                }
            }
        }
    }
}
