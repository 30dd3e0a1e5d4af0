package us.bridanix.lighting.crypto;

import us.bridanix.lighting.util.PreferenceUtils;

/**
 * Lazily provides the shared {@link CipherWrapper}.
 */
public final class EncryptionDependencyFactory {

	/**
	 * Shared single instance; the constructor is private, so callers go through this field.
	 */
	public static final EncryptionDependencyFactory instance = new EncryptionDependencyFactory();
	private EncryptionDependencyFactory() {}

	private static CipherWrapper cipher;

	static {
		// makes sure the preferences object is initialised together with the factory
		PreferenceUtils preferences = PreferenceUtils.INSTANCE;
	}

	/**
	 * Creates the wrapper on the first call and returns that same object on every later call.
	 */
	public CipherWrapper getCipher() {
	        if (cipher == null) {
			cipher = new CipherWrapper();
	        }
		return cipher;
	}

}
