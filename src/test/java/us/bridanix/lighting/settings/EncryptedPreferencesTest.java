package us.bridanix.lighting.settings;

import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import us.bridanix.lighting.AppProcess;
import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.crypto.EncryptionHelper;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The encrypted preferences (plants cache, device list, Wi-Fi credentials) over the stand-in AndroidKeyStore. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EncryptedPreferencesTest {

    private static String stored(String key) {
        SharedPreferences preferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        return preferences.getString(key, null);
    }

    @Test
    public void savedValueReadsBackAfterRestart() {
        // the launch caches the user's plants through the encrypted preferences
        Ui.signedIn();
        String plants = AppPreferences.instance.getPlants();
        assertTrue(plants.contains("3c5e9a7f1b2d4c6e8f0a1b2c3d4e5f60"));
        // kept as cipher text, never as the value itself
        assertFalse(stored("plants ").contains("Home"));

        // a new process, before any launch can fetch and store the plants again: the stored value,
        // decrypted with the key read back from the key store
        AppProcess.restart();
        assertEquals(plants, AppPreferences.instance.getPlants());
    }

    @Test
    public void encryptionRoundTrip() {
        Hosts.start();
        AppProcess.restart();
        EncryptionHelper helper = EncryptionHelper.instance;
        String longText = new String(new char[100]).replace("\0", "Kitchen dimmer; ");
        for (String value : new String[]{"", "a", "Café ☀ 東京", longText}) {
            String sealed = helper.encrypt(value);
            assertNotEquals(value, sealed);
            assertEquals(value, helper.decrypt(sealed));
        }
        // the AES key itself is kept wrapped by the key store's RSA key, not in the clear
        String wrappedKey = AppPreferences.getAppSkid();
        assertEquals(256, Base64.decode(wrappedKey, Base64.DEFAULT).length);
        assertFalse(AppPreferences.isAsymmetricOld());
        // what is not cipher text of this key reads as empty, not as garbage
        assertEquals("", helper.decrypt("bm90IGEgc2VhbGVkIHZhbHVl"));
    }

    @Test
    public void anOldKeyTheKeyStoreCanNoLongerOpenIsReplaced() {
        // a key stored in the old format, wrapped by a key pair the key store no longer holds
        Hosts.start();
        AppProcess.restart();
        AppPreferences.setAppSkid(Base64.encodeToString(new byte[256], Base64.NO_WRAP));
        AppPreferences.setAsymmetricOld(true);
        EncryptionHelper helper = EncryptionHelper.instance;
        assertEquals("Kitchen", helper.decrypt(helper.encrypt("Kitchen")));
        assertFalse(AppPreferences.isAsymmetricOld());
    }
}
