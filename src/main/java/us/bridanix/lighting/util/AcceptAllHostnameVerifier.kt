/*
 * Hostname verifier whose check returns true for any hostname and session without looking at
 * either.
 */
package us.bridanix.lighting.util

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/** Accepts all hostnames.  */
internal object AcceptAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        return true
    }
}
