/*
 * Trust manager whose client and server checks return without throwing, so any chain passes, and
 * whose accepted-issuer list is empty. SuppressLint silences Android lint's
 * TrustAllX509TrustManager warning on those checks.
 */
package us.bridanix.lighting.util

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/** Lets all certificates pass.  */
class TrustAllTrustManager : X509TrustManager {
    @SuppressLint("TrustAllX509TrustManager")
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
}
