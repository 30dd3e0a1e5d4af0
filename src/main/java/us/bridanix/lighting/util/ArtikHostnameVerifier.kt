/*
 * Accepts a hostname only when it occurs as a substring of the expected string passed to the
 * constructor.
 */
package us.bridanix.lighting.util

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

internal class ArtikHostnameVerifier(private val expectedHostname: String) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        return expectedHostname.contains(hostname)
    }
}
