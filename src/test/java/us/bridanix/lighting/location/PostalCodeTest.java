package us.bridanix.lighting.location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.bridanix.lighting.util.LocationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The postal-code rules the location screen rests on: which forms the field takes and what the CSV lookup finds. */
@RunWith(RobolectricTestRunner.class)
public class PostalCodeTest {

    private static boolean accepted(String text) {
        return LocationHelper.Companion.isValidPostalCode(text);
    }

    private static double[] lookup(String country, String code) {
        LocationHelper.Coordinates found = new LocationHelper(country, code).readCoordinates();
        return found == null ? null : new double[]{found.getLatitude(), found.getLongitude()};
    }

    @Test
    public void fieldTakesUsAndCanadianForms() {
        assertTrue(accepted("60601"));
        assertTrue(accepted("60601-1234"));
        assertTrue(accepted("606011234"));
        assertTrue(accepted("K1A 0B1"));
        assertTrue(accepted("k1a0b1"));
        assertFalse(accepted("6060"));
        assertFalse(accepted("60601 "));
        // no Canadian code starts with D, F, I, O, Q, U, W or Z
        assertFalse(accepted("D1A 0B1"));
        // only letters stand in the letter places
        assertFalse(accepted("K1A 0[1"));
    }

    @Test
    public void lookupFindsEachCountrysCodeInItsFile() {
        // ZIP+4 is looked up by its five-digit ZIP
        double[] chicago = lookup("us", "60601-1234");
        assertEquals(41.8853, chicago[0], 1e-9);
        assertEquals(-87.6216, chicago[1], 1e-9);
        // Canadian codes are found whatever the case and spacing
        double[] ottawa = lookup("ca", "k1a0b1");
        assertEquals(45.4235, ottawa[0], 1e-9);
        assertEquals(-75.6979, ottawa[1], 1e-9);
        assertEquals(45.4235, lookup("ca", " K1A-0B1 ")[0], 1e-9);
        // a well-formed code that is not in the file, and a code of the other country
        assertNull(lookup("us", "99999"));
        assertFalse(new LocationHelper("us", "K1A 0B1").isValid());
        assertFalse(new LocationHelper("fr", "75001").isValid());
        assertNull(lookup("ca", "60601"));
    }
}
