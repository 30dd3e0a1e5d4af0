/*
 * Drives the signed-in main screen through the Ui helper: it clicks tabs, rows and icons by text
 * or id, then polls with waitUntil until a view appears or disappears within a timeout. onTab is
 * the common start for most tests. It signs in, opens a tab, waits for a known row and answers
 * alerts, so later steps don't race the first load or get blocked by a dialog. Effects on the
 * cloud are set up with a raw HTTP request or checked by counting the requests CloudService
 * received.
 */
package us.bridanix.lighting.dashboard;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.CloudService;
import us.bridanix.ambient.R;
import us.bridanix.lighting.Ui;
import us.bridanix.lighting.ui.dashboard.MainActivity;
import us.bridanix.lighting.ui.groups.GroupEditActivity;
import us.bridanix.lighting.ui.onboarding.OnBoardingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dashboard jobs from the app's start (signed in, MainActivity over the simulated home of
 * stubs/hosts/home.json: the lights Porch, Kitchen and Living Room Outlet, the group Downstairs and
 * the scene Evening): its four tabs, the rows, favourites, pull-to-refresh, "+", delete and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class DashboardTest {
    /**
     * Module id of the Downstairs group, appended to the cloud's /modules/ path to delete the
     * group without going through the app.
     */
    private static final String DOWNSTAIRS = "9a8b7c6d5e4f40312a1b2c3d4e5f6071";

    /** Signed in, on the tab, its rows loaded (row shows) and the alerts that come up answered. */
    private static Ui onTab(String tab, String row) {
        Ui ui = Ui.signedIn();
        ui.click(tab);
        // The 30 s wait covers the first load after sign-in; failing here means the tab never
        // listed the row.
        assertTrue(ui.waitUntil(row, 30000));
        // Answered only after the rows show, because alerts can come up once the tab loads and
        // would cover later clicks.
        ui.answerAlerts();
        return ui;
    }

    private static String text(Ui ui, String idOrText) {
        // Casts whatever view Ui resolves, so it throws if the id or text names a view that is not
        // a TextView.
        return ((TextView) ui.view(idOrText)).getText().toString();
    }

    @Test
    public void theFourTabsShowTheirItemsAndCounts() {
        Ui ui = onTab("Devices", "Porch");
        // Porch alone shows loading has started; the other two lights may arrive later, so they
        // get their own wait.
        assertTrue(ui.waitUntil(() -> Ui.find("Kitchen") != null && Ui.find("Living Room Outlet") != null, 30000));
        ui.click("Groups");
        assertTrue(ui.waitUntil("Downstairs", 30000));
        ui.answerAlerts();
        // collection_title holds the tab's item count as text, and the simulated home has one
        // group, so it must read 1.
        assertTrue(ui.waitUntil(() -> "1".equals(text(ui, "collection_title")), 10000));
        ui.click("Scenes");
        assertTrue(ui.waitUntil("Evening", 30000));
        ui.answerAlerts();
        // nothing starred yet: Favorites lists no device
        ui.click("Favorites");
        // A fixed pause instead of waitUntil, because an absence is expected, and polling for one
        // would pass before the tab had switched.
        ui.waitFor(1000);
        assertNull(Ui.find("Porch"));
        assertNull(Ui.find("Downstairs"));
    }

    @Test
    public void aRowExpandsToItsControls() {
        Ui ui = onTab("Devices", "Porch");
        // fontIcon5 exists only while a row is expanded, so its absence shows the row starts
        // collapsed.
        assertNull(Ui.find("fontIcon5@Porch"));
        ui.click("Porch");
        assertTrue(ui.waitUntil("fontIcon5@Porch", 5000));
        // Once expanded, the row shows the pencil glyph in fontIcon1 and the trash glyph in
        // fontIcon2.
        assertEquals(ui.current().getString(R.string.amb_icon_pencil), text(ui, "fontIcon1@Porch"));
        assertEquals(ui.current().getString(R.string.amb_icon_trash), text(ui, "fontIcon2@Porch"));
        ui.click("Porch");
        assertTrue(ui.waitUntil(() -> Ui.find("fontIcon5@Porch") == null, 5000));
    }

    @Test
    public void starringPutsADeviceInFavoritesAndUnstarringRemovesIt() {
        Ui ui = onTab("Devices", "Porch");
        ui.click("Porch").click("fontIcon5@Porch");
        ui.click("Favorites");
        assertTrue(ui.waitUntil("Porch", 10000));
        assertNull(Ui.find("Kitchen"));
        // The row may show up in Favorites already expanded, so it is clicked only if the star
        // isn't visible.
        if (Ui.find("fontIcon5@Porch") == null) {
            ui.click("Porch");
        }
        ui.click("fontIcon5@Porch");
        assertTrue(ui.waitUntil(() -> Ui.find("Porch") == null, 10000));
        ui.click("Devices");
        // Unstarring removes the device from Favorites only; it is still listed under Devices.
        assertTrue(ui.waitUntil("Porch", 5000));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        Ui ui = onTab("Groups", "Downstairs");
        // the group is deleted in the cloud from elsewhere (e.g. another phone)
        HttpURLConnection delete = (HttpURLConnection) new URL(System.getProperty(CloudService.HOST_SETTING) + "/modules/" + DOWNSTAIRS).openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(200, delete.getResponseCode());
        // the user pulls once the launch's own refresh has ended (no spinner)
        assertTrue(ui.waitUntil(() -> !((SwipeRefreshLayout) ui.view("swiperefresher")).isRefreshing(), 30000));
        ui.pull("swiperefresher");
        // The message records whether the spinner is still on, which tells a stuck refresh apart
        // from a reload that kept the row.
        assertTrue("refreshing " + ((SwipeRefreshLayout) ui.view("swiperefresher")).isRefreshing(),
                ui.waitUntil(() -> Ui.find("Downstairs") == null, 30000));
        assertTrue(ui.waitUntil(() -> "0".equals(text(ui, "collection_title")), 10000));
    }

    @Test
    public void addOpensTheAddScreenOfTheTab() {
        Ui ui = onTab("Groups", "Downstairs");
        // font_icon is the toolbar's add button; the screen it opens depends on the current tab.
        ui.click("font_icon");
        assertTrue(ui.current() instanceof GroupEditActivity);
        ui.back();
        assertTrue(ui.current() instanceof MainActivity);
        ui.click("Devices");
        ui.answerAlerts();
        ui.click("font_icon");
        // the add-a-device flow's first screen: the scanner, or the name screen once it has read the code
        assertTrue("the add-a-device flow", ui.waitUntil(() -> ui.current() instanceof OnBoardingActivity
                || Ui.find("device_setup_name_edittext") != null, 30000));
    }

    @Test
    public void decliningTheDeleteConfirmKeepsTheDevice() {
        Ui ui = onTab("Devices", "Kitchen");
        ui.click("Kitchen").click("fontIcon2@Kitchen");
        assertTrue(ui.waitUntil("amb_dialog_noBtn", 10000));
        ui.click("amb_dialog_noBtn");
        // Leaves time for any delete request to arrive before the count is read.
        ui.waitFor(2000);
        assertTrue(ui.waitUntil("Kitchen", 5000));
        assertEquals(0, CloudService.requests("DELETE /modules/"));
    }

    @Test
    public void drawerShowsTheVersionAndOpensTheUserAgreement() throws Exception {
        Ui ui = Ui.signedIn();
        // Open toggles the drawer; the pause lets its rows lay out.
        ui.click("Open").waitFor(1000);
        // The expected version is read from the installed package instead of being written into
        // the test.
        String version = ui.current().getPackageManager().getPackageInfo(ui.current().getPackageName(), 0).versionName;
        assertEquals(version, text(ui, "value@App Version"));
        ui.click("User Agreement");
        // ui.sent records the intents the app started; the last one must be the view intent for
        // the agreement URL.
        Intent page = ui.sent.get(ui.sent.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(ui.current().getString(R.string.settings_user_agreement_url), page.getDataString());
    }

    @Test
    public void aTabsHelpShowsOnlyOnItsFirstVisit() {
        Ui ui = Ui.signedIn();
        ui.click("Devices");
        assertTrue(ui.waitUntil("Your Devices", 15000));
        ui.click("Got it");
        // the list refreshes, the user comes back to the tab: the help stays answered
        ui.pull("swiperefresher");
        ui.click("Favorites").click("Devices");
        assertFalse(ui.waitUntil(() -> Ui.find("Your Devices") != null || Ui.find("Your Favorites") != null, 5000));
        // After a full restart the help must still count as answered.
        ui.relaunch();
        assertTrue(ui.finishLaunch(30000));
        ui.click("Devices");
        assertFalse(ui.waitUntil("Your Devices", 5000));
    }
}
