/*
 * Opens Contact Support from the drawer of a signed-in app and clicks each entry by its view name,
 * checking the intent each click sent. The FAQ, call, live chat and user guide entries are checked
 * by action or data URI alone. The two e-mail entries are checked by recipient, and the first also
 * by body and attached log files. The log list from the first e-mail is kept and compared with the
 * second, so both must attach equal lists.
 */
package us.bridanix.lighting.settings;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import us.bridanix.lighting.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's Contact Support dialog: each entry sends its intent, the e-mails with the app's logs attached. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContactSupportTest {

    /**
     * Takes the entry at the end of ui.sent, so each check has to come right after the click that
     * sent its intent.
     */
    private static Intent last(Ui ui) {
        return ui.sent.get(ui.sent.size() - 1);
    }

    @Test
    public void eachEntrySendsItsIntent() throws Exception {
        Ui ui = Ui.signedIn();
        ui.click("Open").waitFor(1000).click("Contact Support");

        ui.click("support_faq_header_tv");
        assertEquals(Intent.ACTION_VIEW, last(ui).getAction());
        assertEquals("https://www.bridanix.us/ambient/support/faq", last(ui).getDataString());
        ui.click("support_dialog_call_icon_tv");
        assertEquals(Intent.ACTION_DIAL, last(ui).getAction());
        assertEquals("tel:1-800-555-0199", last(ui).getDataString());
        ui.click("support_dialog_live_chat_header_tv");
        assertEquals("https://www.bridanix.us/ambient/support/chat", last(ui).getDataString());
        ui.click("support_dialog_user_guide_header_tv");
        assertEquals("https://www.bridanix.us/ambient/support/user-guide", last(ui).getDataString());

        // the first e-mail asks for the storage permission (the user allows it), then goes out
        ui.click("support_dialog_email_header_tv");
        Intent mail = last(ui);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@bridanix.us", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body has to name Kitchen, a device from the signed-in account, so a fixed text alone
        // would fail here.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Kitchen"));
        List<Uri> logs = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertFalse(logs.isEmpty());
        for (Uri log : logs) {
            assertEquals("us.bridanix.ambient.fileprovider", log.getAuthority());
            // the provider's "logs" root is the app's files directory
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), log.getPath().substring("/logs/".length()));
            // Every attached file must already hold log lines naming the presenter, so the launch
            // has to have written its logs before the e-mail is built.
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("MainActivityPresenter"));
        }
        ui.click("support_dialog_dev_email_icon_tv");
        assertEquals("ambient-dev@bridanix.us", last(ui).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The developer e-mail must attach a list equal to the first, which means the same URIs in
        // the same order.
        assertEquals(logs, last(ui).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
