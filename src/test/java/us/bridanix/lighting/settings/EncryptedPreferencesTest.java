package us.bridanix.lighting.settings;

import android.content.SharedPreferences;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.bridanix.lighting.AppProcess;
import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.crypto.EncryptionHelper;
import us.bridanix.lighting.util.AppPreferences;
import us.bridanix.lighting.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The encrypted preferences (Wi-Fi credentials, plants cache) over the stand-in AndroidKeyStore. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    @Before
    public void freshApp() {
        Hosts.start();
        AppProcess.restart();
    }

    private static String stored(String key) {
        SharedPreferences preferences = PreferenceUtils.INSTANCE.getDefaultPreferences();
        return preferences.getString(key, null);
    }

    @Test
    public void savedValueReadsBackAfterRestart() {
        AppPreferences.setDefaultSsidForKey("HomeNetwork", "HomeNetwork", null, null);
        AppPreferences.setDefaultPasswordForKey("HomeNetwork", "lights-on-2024", null, null);
        AppPreferences.instance.setPlants("[{\"id\":\"p1\",\"name\":\"Home\"}]");
        // kept as cipher text, never as the value itself
        assertNotNull(stored("prefDefaultPassword-HomeNetwork"));
        assertFalse(stored("prefDefaultPassword-HomeNetwork").contains("lights-on-2024"));
        assertFalse(stored("plants ").contains("Home"));

        AppProcess.restart();

        assertEquals("HomeNetwork", AppPreferences.getDefaultSsidForKey("HomeNetwork", null, null));
        assertEquals("lights-on-2024", AppPreferences.getDefaultPasswordForKey("HomeNetwork", null, null));
        assertEquals("[{\"id\":\"p1\",\"name\":\"Home\"}]", AppPreferences.instance.getPlants());
    }

    @Test
    public void encryptionRoundTrip() {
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
}
