/*
 * Builds Retrofit instances with a Gson converter that uses the yyyy-MM-dd date format and an
 * OkHttp client that follows one of two TLS policies picked by CertType. WIDE_OPEN uses the
 * platform's default trust manager and HttpsURLConnection's default hostname verifier. ARTIK_ONLY
 * trusts only the certificate embedded in certificateStream and checks hostnames with
 * ArtikHostnameVerifier against the base URL. Both paths end in buildClient, which wraps the
 * chosen trust manager in an SSLContext and sets the shared timeouts and retry. Checked security
 * failures are rethrown as RuntimeException.
 */
package us.bridanix.lighting.util

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** Builds Retrofit instances.  */
object SecureRetrofitFactory {

    enum class CertType {
        WIDE_OPEN, ARTIK_ONLY
    }

    /**
     * Create Retrofit instance for the given base URL, using the certificate policy selected by
     * [certType].
     */
    @JvmStatic
    fun createRetrofit(certType: CertType, url: String): Retrofit {
        // The when is used as an expression, so it must cover every CertType; a new constant will
        // not compile until it gets a branch here.
        val client = when (certType) {
            CertType.WIDE_OPEN -> createWideOpenClient()
            CertType.ARTIK_ONLY -> createArtikClient(url)
        }
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()
        // Retrofit rejects a base URL not ending in "/", and this same url string is what the
        // ARTIK_ONLY verifier matches hostnames against.
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Create specific OkHttp Client that accept only one artik server certificate.
     */
    private fun createArtikClient(hostname: String): OkHttpClient {
        try {
            val trustManager = loadTrustManager(certificateStream())
            val hostnameVerifier = ArtikHostnameVerifier(hostname)
            return buildClient(trustManager, hostnameVerifier)
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Build OkHttp Client with provided details
     */
    private fun buildClient(
        trustManager: X509TrustManager,
        hostnameVerifier: HostnameVerifier
    ): OkHttpClient {

        val sslSocketFactory: SSLSocketFactory = try {
            // Only the trust manager is supplied; null key managers and random source let the
            // installed providers supply defaults.
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
            sslContext.socketFactory
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        }

        // OkHttp gets the same trust manager the socket factory was built from, so both agree on
        // what is trusted. Each timeout is 70 seconds, and failed connections are retried.
        val client = OkHttpClient.Builder()
            .sslSocketFactory(sslSocketFactory, trustManager)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(70, TimeUnit.SECONDS)
            .readTimeout(70, TimeUnit.SECONDS)
            .writeTimeout(70, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        return client
    }

    /**
     * Create OkHttp Client that validates certificates and hostnames with the platform defaults.
     */
    private fun createWideOpenClient(): OkHttpClient {
        try {
            val trustManager = platformTrustManager()
            val hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            return buildClient(trustManager, hostnameVerifier)
        } catch (e: GeneralSecurityException) {
            throw RuntimeException(e)
        }
    }

    private fun platformTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore makes the factory use the platform's default trust store.
        factory.init(null as KeyStore?)
        // The first X509 trust manager is taken. If none exists, the exception lists the managers
        // that were found.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
            ?: throw IllegalStateException(
                "Unexpected default trust managers:" + Arrays.toString(factory.trustManagers)
            )
    }

    /**
     * Creates an empty key store protected by the given password.
     */
    private fun createKeyStore(password: CharArray): KeyStore {
        return try {
            val result = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading from a null stream creates an empty store. An IOException here is treated as
            // impossible and raised as AssertionError.
            result.load(null, password)
            result
        } catch (e: IOException) {
            throw AssertionError(e)
        }
    }

    /**
     * Returns a trust manager that trusts only the certificates read from [certificate].
     */
    private fun loadTrustManager(certificate: InputStream): X509TrustManager {

        val certificateFactory = CertificateFactory.getInstance("X.509")
        // Every certificate in the stream is read, and an empty result throws
        // IllegalArgumentException before any store is built.
        val certificates = certificateFactory.generateCertificates(certificate)
        if (certificates.isEmpty()) {
            throw IllegalArgumentException("expected non-empty set of trusted certificates")
        }

        // Put the certificates a key store.
        val password = "pseudo".toCharArray()
        val keyStore = createKeyStore(password)
        var index = 0
        for (cert in certificates) {
            // Aliases are the running index as text, so two certificates get "0" and "1"; distinct
            // aliases keep one entry from replacing another.
            val certificateAlias = index++.toString()
            keyStore.setCertificateEntry(certificateAlias, cert)
        }

        // Use it to build an X509 trust manager.
        val keyManagerFactory = KeyManagerFactory.getInstance(
            KeyManagerFactory.getDefaultAlgorithm()
        )
        keyManagerFactory.init(keyStore, password)
        val trustManagerFactory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm()
        )
        // The factory built on this store trusts exactly the loaded certificates, and anything
        // other than one X509 manager is rejected.
        trustManagerFactory.init(keyStore)
        val trustManagers = trustManagerFactory.trustManagers
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException(
                "Unexpected default trust managers:"
                        + Arrays.toString(trustManagers)
            )
        }
        return trustManagers[0] as X509TrustManager
    }

    /**
     * Each call writes the PEM text into a fresh okio Buffer and returns a stream over it, so
     * every trust manager load reads its own copy.
     */
    private fun certificateStream(): InputStream {
        return Buffer()
            .writeUtf8(
                // PEM-encoded certificate trusted for ARTIK_ONLY connections
                "-----BEGIN CERTIFICATE-----\n" +
                        "MIICSzCCAfGgAwIBAgIQWLB7JbdP60uq3Uo/S+YYiDAKBggqhkjOPQQDAjBjMQsw\n" +
                        "CQYDVQQGEwJLUjEkMCIGA1UEChMbU2Ftc3VuZyBTZW1pY29uZHVjdG9yIEFSVElL\n" +
                        "MRYwFAYDVQQLEw1BUlRJSyBSb290IENBMRYwFAYDVQQDEw1BUlRJSyBSb290IENB\n" +
                        "MB4XDTE3MDIyNDE4Mjc0OVoXDTMyMDIyNDE4Mjc0OVowgYMxCzAJBgNVBAYTAktS\n" +
                        "MSQwIgYDVQQKExtTYW1zdW5nIFNlbWljb25kdWN0b3IgQVJUSUsxJjAkBgNVBAsT\n" +
                        "HUFSVElLIEhpZ2ggU2VjdXJpdHkgRGV2aWNlIENBMSYwJAYDVQQDEx1BUlRJSyBI\n" +
                        "aWdoIFNlY3VyaXR5IERldmljZSBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IA\n" +
                        "BLLU+kNYcNZOa1KBnkkIcdTL49m7dR8i0b7twHiIYhF7RY3RUQybgzhgUpteBNbv\n" +
                        "F/MI8khwBGvhPU2SR/KtDAujZjBkMA4GA1UdDwEB/wQEAwIBBjAdBgNVHQ4EFgQU\n" +
                        "FgwOUJpQGAefyYBIJvsEeGlgLcAwHwYDVR0jBBgwFoAUotPhsbXrQoIX7ngaetQq\n" +
                        "FlK+FJcwEgYDVR0TAQH/BAgwBgEB/wIBADAKBggqhkjOPQQDAgNIADBFAiEAuaye\n" +
                        "/wBBEvX5TlM0BxxoAdNnRWyDUQZZcUVOi/zanBMCICbcENFeLDiCljeg5TSiudud\n" +
                        "p2bca/vH2HQllsMFNj7F\n" +
                        "-----END CERTIFICATE-----\n").inputStream()
    }
}
