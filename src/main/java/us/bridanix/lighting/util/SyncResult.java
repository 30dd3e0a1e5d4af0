package us.bridanix.lighting.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A result that one thread awaits and another sends. The first status sent (or the abort) is
 * kept; later ones are ignored.
 */
public class SyncResult<T> {

    public enum Status {
        SUCCESS,
        FAILURE,
        ABORTED
    }

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Status status;
    private volatile T result;

    public SyncResult() {
    }

    public void sendResult(Status status) {
        sendResult(status, null);
    }

    public void sendResult(Status status, T result) {
        synchronized (this) {
            if (this.status != null) {
                return;
            }
            this.result = result;
            this.status = status;
        }
        latch.countDown();
    }

    /** Ends the wait with the status ABORTED and no result. */
    public void abort() {
        sendResult(Status.ABORTED, null);
    }

    /** Blocks until a status is sent and returns it. */
    public Status await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return status;
    }

    /** Blocks at most timeoutMs; returns the status sent, or null when none came in time. */
    public Status awaitWithTimeout(long timeoutMs) {
        try {
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return status;
    }

    /** True while no status has been sent (nor the wait aborted). */
    public boolean isPending() {
        return status == null;
    }

    public T getResult() {
        return result;
    }
}
