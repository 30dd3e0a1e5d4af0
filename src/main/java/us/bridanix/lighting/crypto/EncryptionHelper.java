/*
 * Encrypts and decrypts strings with one AES key that is kept in preferences, itself encrypted
 * under an RSA key pair. The first encrypt or decrypt call runs loadOrCreateSecretKey:
 * storeSecretKey first re-encrypts a key still flagged as old, moving it from the "AMBIENT" pair
 * to the "AMBIENT_BRAVO" pair, and then the stored key is either decrypted or, when empty,
 * replaced by a freshly generated one. The AES key, both key pairs and the cipher are cached in
 * static fields, so every caller after the first reuses them.
 */
package us.bridanix.lighting.crypto;

import kotlin.NoWhenBranchMatchedException;

import java.security.KeyPair;
import java.security.PrivateKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.Logger;

/*
	EncryptionHelper provide functions of Cipher like encrypt and decrypt functionality.
*/
public final class EncryptionHelper {

	public static final EncryptionHelper instance = new EncryptionHelper();
	private EncryptionHelper() {}

	private static String TAG = EncryptionHelper.class.getSimpleName();
	private static EncryptionDependencyFactory factory = EncryptionDependencyFactory.instance;
	private static SecretKey secretKey;
	private static KeyPair rsaKeyPair;
	private static KeyPair ambientKeyPair;

	/**
	 * Runs only while the old flag is set and a stored value exists. If the ambient private key
	 * cannot recover the bytes, the stored value is emptied and the flag cleared, so
	 * loadOrCreateSecretKey then creates a new key instead of failing.
	 */
	private void storeSecretKey() {
		if (AppPreferences.isAsymmetricOld()) {
			String appSkid = AppPreferences.getAppSkid();
			if (appSkid != null) {
				byte[] privateKey = decryptBytes(appSkid, true);
				if (privateKey == null || privateKey.length == 0) {
					// The old key cannot be recovered; clear it so a new one is created.
					Logger.debug(TAG, "old secret key could not be decrypted");
					AppPreferences.setAppSkid("");
					AppPreferences.setAsymmetricOld(false);
					return;
				}
				SecretKeySpec secretKey = new SecretKeySpec(privateKey, "AES");

				// Re-stored under the "AMBIENT_BRAVO" public key, so later reads go through
				// decryptBytes with false.
				AppPreferences.setAppSkid(encryptToString(secretKey.getEncoded(), false));
				AppPreferences.setAsymmetricOld(false);
			}
		}
	}

	/**
	 * The flag picks both the private key and the mode handed to decryptRsa: false uses the
	 * "AMBIENT_BRAVO" pair, true uses the "AMBIENT" pair, whose private key is null when
	 * getExistingKeyPair returned no pair.
	 */
	private byte[] decryptBytes(String encryptedText, boolean privateKey) {
		CipherWrapper cipher;
		PrivateKey privateKeyValue;
		if (!privateKey) {
			cipher = getCipher();
			privateKeyValue = getRsaKeyPair().getPrivate();
		} else if (privateKey) {
			cipher = getCipher();
			KeyPair ambientPair = getAmbientKeyPair();
			privateKeyValue = ambientPair == null ? null : ambientPair.getPrivate();
		} else {
			throw new NoWhenBranchMatchedException();
		}
		return cipher.decryptRsa(encryptedText, privateKeyValue, privateKey);
	}

	private String encryptToString(byte[] value,boolean isOldMac) {
		return getCipher().encryptRsa(value, getRsaKeyPair().getPublic(), isOldMac);
	}

	private CipherWrapper getCipher() {
		return factory.getCipher();
	}

	/**
	 * Created on first use and cached for the process.
	 */
	private KeyPair getRsaKeyPair(){
		if(rsaKeyPair==null){
			rsaKeyPair = KeyPairManager.getOrCreateKeyPair("AMBIENT_BRAVO");
		}
		return rsaKeyPair;
	}

	/**
	 * Only looks up an existing pair and never creates one, so the result may be null.
	 */
	private KeyPair getAmbientKeyPair() {
		if(ambientKeyPair == null) {
			ambientKeyPair = KeyPairManager.INSTANCE.getExistingKeyPair("AMBIENT");
		}
		return ambientKeyPair;
	}

	/**
	 * storeSecretKey has to run first: an old-format value would otherwise be decrypted with the
	 * wrong pair here.
	 */
	private SecretKey loadOrCreateSecretKey() {
		storeSecretKey();
		SecretKey symmetricKey;
		String aesKey = AppPreferences.getAppSkid();
		// no stored key yet: generate one and store it encrypted
		if (aesKey == null || aesKey.length() == 0) {
			Logger.debug(TAG, "creating new secret key");
			symmetricKey = getCipher().generateAesKey();
			AppPreferences.setAppSkid(encryptToString(symmetricKey.getEncoded(), false));
			AppPreferences.setAsymmetricOld(false);
		} else {
			byte[] key = decryptBytes(aesKey, false);
			symmetricKey = new SecretKeySpec(key,"AES");
		}
		return symmetricKey;
	}

	/**
	 * Cached after the first load, so key migration and generation happen at most once per
	 * process.
	 */
	private SecretKey getSecretKey() {
		if(secretKey==null){
			secretKey = loadOrCreateSecretKey();
		}
		return secretKey;
	}

	public String encrypt(String data) {
		return getCipher().encryptAes(data, getSecretKey(), false);
	}

	public String decrypt(String data) {
    		return getCipher().decryptAes(data, getSecretKey(), false);
    }
}
