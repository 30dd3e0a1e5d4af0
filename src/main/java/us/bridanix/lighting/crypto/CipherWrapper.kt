/*
 * Encrypts and decrypts with RSA and AES through javax.crypto, carrying ciphertext as Base64
 * strings, and a legacy flag picks older paddings and Base64 flags. The decrypt methods try the
 * current scheme first and, when it fails, call themselves once with legacy set to true. A failed
 * legacy attempt returns an empty result instead of throwing. The encrypt methods have no fallback
 * and let exceptions escape. The class keeps no state beyond its log tag, so calls need no set
 * order.
 */
package us.bridanix.lighting.crypto

import android.util.Base64
import us.bridanix.lighting.util.Logger
import java.security.InvalidKeyException
import java.security.Key
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * This wrapper exists to provide a different padding algorithm when legacy mode is enabled.
 */
class CipherWrapper {

    companion object {
        private val TAG = CipherWrapper::class.java.simpleName
    }

    /**
     * Decrypts data string using RSA algorithm
     *
     * @param data   Data to be Decrypted with RSA
     * @param key    Key to decrypt with
     * @param legacy If the old, less secure algorithm should be used.
     * @return Decrypted Byte Array
     */
    fun decryptRsa(data: String, key: Key, legacy: Boolean): ByteArray {

        try {
            val algo = when (legacy) {
                true -> "RSA/ECB/PKCS1Padding"
                else -> "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
            }

            val cipher = Cipher.getInstance(algo)

            // OAEP uses SHA-256 as the main digest and SHA-1 inside MGF1. encryptRsa builds the
            // same spec, and a mismatch on either side makes doFinal fail here.
            when (legacy) {
                false -> cipher.init(
                    Cipher.DECRYPT_MODE, key, OAEPParameterSpec(
                        "SHA-256", "MGF1",
                        MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT
                    )
                )
                else -> cipher.init(Cipher.DECRYPT_MODE, key)
            }

            // Legacy input is decoded with NO_WRAP and current input with DEFAULT, mirroring the
            // flags encryptRsa writes.
            val encryptedData = Base64.decode(
                data,
                when (legacy) {
                    true -> Base64.NO_WRAP
                    else -> Base64.DEFAULT
                }
            )

            // Any doFinal failure in current mode, such as PKCS#1 ciphertext meeting OAEP, retries
            // once with legacy set to true. The retry never recurses further, because a legacy
            // failure returns an empty array.
            return try {
                cipher.doFinal(encryptedData)
            } catch (e: Exception) {
                when (legacy) {
                    true -> return ByteArray(0)
                    else -> {
                        Logger.debug(
                            TAG,
                            "Decrypt using new algorithm failed, attempting old algorithm."
                        )
                        decryptRsa(data, key, true)
                    }
                }

            }
        } catch (e: java.security.InvalidKeyException) {
            // An InvalidKeyException from init takes the same route. Other exceptions, for example
            // from getInstance or Base64 decoding, are not caught here and reach the caller.
            return when (legacy) {
                true -> ByteArray(0)
                else -> {
                    Logger.debug(
                        TAG,
                        "Decrypt using new algorithm failed, attempting old algorithm."
                    )
                    decryptRsa(data, key, true)
                }
            }
        }
    }

    /**
     * Current mode uses ISO10126 padding and legacy mode uses PKCS5, both in ECB. Input is always
     * decoded with NO_WRAP, whatever the flag.
     */
    fun decryptAes(data: String, key: SecretKey, legacy: Boolean = false): String {

        try {
            val algo = when (legacy) {
                true -> "AES/ECB/PKCS5Padding"
                else -> "AES/ECB/ISO10126Padding"
            }

            val cipher = Cipher.getInstance(algo)
            cipher.init(Cipher.DECRYPT_MODE, key)

            val pendingDecrypt = Base64.decode(data.toByteArray(), Base64.NO_WRAP)
            // Logs the error and rethrows, so the outer catch still runs the fallback.
            return try {
                val decryptedData = cipher.doFinal(pendingDecrypt)
                String(decryptedData) // convert back to string
            } catch (ex: Exception) {
                Logger.error(TAG, ex.toString())
                throw ex
            }

        } catch (ex: Exception) {

            // Any exception, including bad Base64, triggers one legacy retry. After that the
            // result is an empty string, which callers cannot tell apart from an empty plaintext.
            return when (legacy) {
                true -> ""
                else -> {
                    Logger.debug(
                        TAG,
                        "Failed to Decrypt Symmetric for new Algorithm, attempting old Algorithm."
                    )
                    decryptAes(data, key, true)
                }
            }
        }
    }

    /**
     * @param data   Data to be encrypted
     * @param key    Key to encrypt with
     * @param legacy If the old, less secure algorithm should be used.
     * @return Encrypted string
     */
    fun encryptRsa(data: ByteArray, key: Key, legacy: Boolean): String {
        val algo: String = when (legacy) {
            false -> "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
            else -> "RSA/ECB/PKCS1Padding"
        }

        val cipher = Cipher.getInstance(algo)
        when (legacy) {
            false -> cipher.init(
                Cipher.ENCRYPT_MODE, key, OAEPParameterSpec(
                    "SHA-256",
                    "MGF1",
                    MGF1ParameterSpec("SHA-1"),
                    PSource.PSpecified.DEFAULT
                )
            )
            else -> {
                cipher.init(Cipher.ENCRYPT_MODE, key)
            }
        }

        // DEFAULT inserts line breaks into long output, and NO_WRAP produces a single line.
        return Base64.encodeToString(
            cipher.doFinal(data),
            when (legacy) {
                false -> Base64.DEFAULT
                else -> Base64.NO_WRAP
            }
        )
    }

    /**
     * ISO10126 fills padding with random bytes, so the last block changes between calls for the
     * same input.
     */
    fun encryptAes(data: String, key: SecretKey, legacy: Boolean = false): String {
        val algo = when (legacy) {
            false -> "AES/ECB/ISO10126Padding"
            else -> "AES/ECB/PKCS5Padding"
        }

        val cipher = Cipher.getInstance(algo)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // Kotlin's toByteArray and String(bytes) both use UTF-8, so text survives a round trip
        // with decryptAes.
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Generates 128-bit AES Key
     * @return Generated AES Key
     */
    fun generateAesKey(): SecretKey {
        val generator = KeyGenerator.getInstance("AES")
        // 128 bits gives a 16-byte AES key.
        generator.init(128)
        return generator.generateKey()
    }

}
