package us.bridanix.lighting.crypto

import android.annotation.TargetApi
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import us.bridanix.lighting.Application
import us.bridanix.lighting.util.Logger
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import javax.security.auth.x500.X500Principal

/**
 * KeyPairManager facilitates the use of the Android KeyStore, so a key pair can be generated and accessed.
 */
object KeyPairManager {

    private val TAG = KeyPairManager::class.java.simpleName

    private var keyStore: KeyStore? = null
    private var keyPair: KeyPair? = null
    private var keyPairAlias: String? = null

    private var ambientAlias = "AMBIENT"
    private var ambientBravoAlias = "AMBIENT_BRAVO"
    private var providerName = "AndroidKeyStore"
    private var keyAlgorithm = "RSA"

    private fun loadKeyStore(): KeyStore = KeyStore.getInstance(providerName).apply {
        val nullParam = null
        load(nullParam)
        keyStore = this
    }

    /**
     * Generates KeyPair for Android KeyStore
     *
     * @param alias      KeyPair Alias
     * @param sdkVersion Build version
     * @param strongBox  StrongBox request flag; currently ignored.
     * @return KeyPair that is generated
     */
    fun generateKeyPair(
        alias: String, sdkVersion: Int = Build.VERSION.SDK_INT,
        strongBox: Boolean = false
    ): KeyPair =
        when {
            // Below Marshmallow a legacy key pair generator has to be used.
            sdkVersion >= Build.VERSION_CODES.M -> createMarshmallowKeyPairGenerator(
                alias,
                strongBox
            )
            else -> createLegacyKeyPairGenerator(alias)
        }.generateKeyPair()


    /**
     * Generates or retrieves and saves a KeyPair
     *
     * @return Generated or Retrieved Key Pair.
     */
    @JvmStatic
    fun getOrCreateKeyPair(alias: String): KeyPair {
        if (keyPair != null && keyPairAlias == alias) {
            return keyPair!!
        }

        if (isMissingAlias(alias)) {
            Logger.debug(TAG, "keystore key does not exist, creating new key...")
            generateKeyPair(alias)
        }

        val entry = getKeyStore().getEntry(alias, null) as KeyStore.PrivateKeyEntry
        return KeyPair(entry.certificate.publicKey, entry.privateKey).apply {
            keyPair = this
            keyPairAlias = alias
        }
    }

    /**
     * Retrieves KeyStore to be initialized.
     *
     * @return KeyStore Instance that is already initialized.
     */
    @JvmStatic
    fun getKeyStore(): KeyStore = keyStore ?: loadKeyStore()

    /**
     * Creates a KeyPairGenerator for Marshmallow and above devices, utilizing Provider API 23 Constraints in code.
     * Requires Build.VERSION.SDK_INT to be at least API 23.
     *
     * @param alias KeyPair key used to store KeyPair in KeyStore
     * @param strongBox StrongBox request flag; currently ignored.
     * @return KeyPairGenerator initialized with the Provider Constraints
     */
    @TargetApi(23)
    private fun createMarshmallowKeyPairGenerator(
        alias: String,
        strongBox: Boolean
    ): KeyPairGenerator = KeyPairGenerator.getInstance(keyAlgorithm, providerName).apply {
        initialize(
            KeyGenParameterSpec.Builder(
                alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).apply {
                setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_RSA_OAEP,
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1
                )
                setKeySize(2048)
            }.build()
        )
    }

    /**
     * Creates a KeyPairGenerator for devices below Marshmallow, using KeyPairGeneratorSpec
     * with a self-signed certificate valid for 20 years.
     *
     * @param alias KeyPair key used to store KeyPair in KeyStore
     * @return KeyPairGenerator initialized for the alias
     */
    private fun createLegacyKeyPairGenerator(alias: String): KeyPairGenerator {
        // Android offers a alternative KeyPair Generation method below Marshmallow.
        val start = Calendar.getInstance()
        val end = Calendar.getInstance().apply {
            add(Calendar.YEAR, 20)
        }

        return KeyPairGenerator.getInstance(keyAlgorithm, providerName).apply {

            val builder = KeyPairGeneratorSpec.Builder(Application.getInstance().applicationContext)
                .setAlias(alias)
                .setSerialNumber(BigInteger.ONE)
                .setSubject(X500Principal("CN=" + alias + " CA Certificate"))
                .setStartDate(start.time)
                .setEndDate(end.time)

            initialize(builder.build())
        }
    }

    /**
     * Retrieves the saved KeyPair if any is present.
     *
     * @return KeyPair
     */
    fun getExistingKeyPair(alias: String): KeyPair? {
        var pair: KeyPair? = null

        if (isMissingAlias(ambientAlias)) {
            Logger.debug(TAG, "keystore key does not exist, creating new key...")
            generateKeyPair(ambientAlias)
        }

        val privateKey = getKeyStore().getKey(alias, null) as PrivateKey?
        val publicKey = getKeyStore().getCertificate(alias)?.publicKey

        if (privateKey != null && publicKey != null)
            pair = KeyPair(publicKey, privateKey)

        return pair
    }

    fun isMissingAlias(alias: String): Boolean = !getKeyStore().containsAlias(alias)


}
