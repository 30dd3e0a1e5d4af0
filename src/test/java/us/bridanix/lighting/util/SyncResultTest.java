/*
 * Checks SyncResult as a one-shot handoff between threads, and checks the masking helpers of
 * LogUtilsKt.
 */
package us.bridanix.lighting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SyncResultTest {
    @Test
    public void awaitGetsTheResultSentBeforeOrAfterItStarts() throws Exception {
        SyncResult<String> early = new SyncResult<>();
        early.sendResult(SyncResult.Status.SUCCESS, "on");
        assertEquals(SyncResult.Status.SUCCESS, early.await());
        assertEquals("on", early.getResult());

        SyncResult<String> late = new SyncResult<>();
        // The sender sleeps first, so await() is likely already blocking when the result comes;
        // its second sendResult must not replace the first.
        Thread sender = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            late.sendResult(SyncResult.Status.FAILURE, "off");
            late.sendResult(SyncResult.Status.SUCCESS, "ignored");
        });
        sender.start();
        assertEquals(SyncResult.Status.FAILURE, late.await());
        assertEquals("off", late.getResult());
        sender.join();

        SyncResult<String> never = new SyncResult<>();
        // With nothing sent, the timed wait gives null after 50 ms; abort() then ends await() with
        // ABORTED.
        assertNull(never.awaitWithTimeout(50));
        never.abort();
        assertEquals(SyncResult.Status.ABORTED, never.await());
        assertFalse(new BooleanSyncResult().awaitSuccessWithTimeout(10));
    }

    @Test
    public void maskKeepsOnlyTheTailOfLongValues() {
        // Twelve characters keep their last four and turn the other eight into stars; maskValue
        // turns a short value into stars only.
        assertEquals("********5678", LogUtilsKt.mask("abcdefgh5678"));
        assertEquals("*****", LogUtilsKt.maskValue("short"));
        assertEquals("null", LogUtilsKt.mask(null));
    }
}
