/*
 * Checks the location screen in two ways: from a signed-in dashboard through the drawer, and as a
 * LocationActivity built on its own. Saved values are checked by reading the plant's tags back
 * over HTTP from the local cloud service, polling until the asynchronous save shows up.
 */
package us.bridanix.lighting.location;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import us.bridanix.lighting.AppProcess;
import us.bridanix.lighting.Hosts;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.model.UserLocation;
import us.bridanix.lighting.settings.AdvancedSettingsTest;
import us.bridanix.lighting.ui.location.LocationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location screen: a postal code and a time zone become the user's and the plant's location. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// the screen alone first, before a launch's background work (alerts) is left in the JVM
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationTest {

    /** The tag of the plant as the cloud stand-in holds it (GET plants without a user lists every plant). */
    private static String plantTag(String key) throws Exception {
        // When bridanix.cloud.host is not set, the local default host is used.
        URL url = new URL(System.getProperty("bridanix.cloud.host", "http://127.0.0.1:8089") + "/plants");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // Only the first plant in the list is read, so the home is expected to have its plant
            // there.
            JsonObject plant = JsonParser.parseReader(in).getAsJsonArray().get(0).getAsJsonObject();
            for (JsonElement tag : plant.getAsJsonArray("tags")) {
                if (tag.getAsJsonObject().get("key").getAsString().equals(key)) {
                    return tag.getAsJsonObject().get("value").getAsString();
                }
            }
            // A missing key gives null, so a poll that compares with equals simply keeps waiting.
            return null;
        }
    }

    @Test
    public void postalCodeAndTimeZoneBecomeThePlantsLocation() throws Exception {
        Ui ui = Ui.signedIn();
        AdvancedSettingsTest.answering(ui, () -> false, 1000);
        // The one-second wait lets the drawer open before its Location row is clicked.
        ui.click("Open").waitFor(1000).click("Location");
        // "Location Needed" (after the account check in the background): go on
        assertTrue(AdvancedSettingsTest.answering(ui, () -> Ui.find("Location Needed") != null, 30000));
        // Confirming the Location Needed dialog is what opens the form.
        ui.click("amb_dialog_yesBtn");
        assertTrue(ui.waitUntil("edit_postal_code", 30000));
        // the plant's location comes in
        assertEquals("60601", ((TextView) ui.view("edit_postal_code")).getText().toString());
        // The form is prefilled from the plant's stored location before any edit.
        assertEquals("Chicago, America", ((TextView) ui.view("timezone_long_name")).getText().toString());

        ui.type("edit_postal_code", "99501");
        ui.click("current_timezone").click("Anchorage, America");
        ui.click("continue_button");
        // The save is asynchronous, so the test polls the cloud for up to 30 s rather than reading
        // it once.
        assertTrue(ui.waitUntil(() -> {
            try {
                return "99501".equals(plantTag("postalCode"));
            } catch (Exception e) {
                // plantTag throws checked exceptions, which the lambda cannot throw, so they are
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }, 30000));
        // The coordinates come from the lookup of 99501, not from user input. The 1e-9 tolerance
        // requires the exact stored values.
        assertEquals(61.2167, Double.parseDouble(plantTag("latitude")), 1e-9);
        assertEquals(-149.8767, Double.parseDouble(plantTag("longitude")), 1e-9);
        // The picked label "Anchorage, America" is stored as region and city joined by a colon.
        assertEquals("America:Anchorage", plantTag("timezoneId"));
    }

    @Test
    public void invalidOrUnknownCodeShowsItsError() {
        Hosts.start();
        AppProcess.restart();
        // Building the activity directly skips the launch, sign-in and drawer.
        Ui ui = new Ui(Robolectric.buildActivity(LocationActivity.class).setup());
        ui.settle();
        // The activity is kept so that its finishing state and result can be read after dialogs
        // have been shown over it.
        Activity screen = ui.current();
        // A four-digit code is not an accepted form, so Continue stays disabled.
        ui.type("edit_postal_code", "6060");
        assertFalse(ui.view("continue_button").isEnabled());
        // well formed, but not a known code
        ui.type("edit_postal_code", "99999");
        ui.click("continue_button");
        assertTrue(ui.waitUntil("That postal code was not found. Please check it and try again.", 30000));
        ui.click("amb_dialog_yesBtn");
        assertFalse(screen.isFinishing());
        // Continue is disabled again after the error, until the code is changed.
        assertFalse(ui.view("continue_button").isEnabled());

        // a known code: the screen returns the location
        ui.type("edit_postal_code", "k1a 0b1");
        ui.click("continue_button");
        assertTrue(ui.waitUntil(screen::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The code is kept as typed, in lower case with its space. The coordinates come from the
        // lookup, and the time zone is the JVM default because none was picked.
        assertEquals(new UserLocation("k1a 0b1", 45.4235, -75.6979, TimeZone.getDefault().getID()),
                shadowOf(screen).getResultIntent().getParcelableExtra("location"));
    }
}
