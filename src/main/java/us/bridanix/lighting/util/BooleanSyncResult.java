package us.bridanix.lighting.util;

/** A SyncResult of a success flag: the awaits return true only when true was sent. */
public class BooleanSyncResult extends SyncResult<Boolean> {

    public BooleanSyncResult() {
    }

    public void sendBooleanResult(Boolean success) {
        sendResult(Status.SUCCESS, success);
    }

    /** Blocks until a result is sent; true only for a true result. */
    public boolean awaitSuccess() {
        await();
        return getResult();
    }

    /** Blocks at most timeoutMs; true only when a true result came in time. */
    public boolean awaitSuccessWithTimeout(long timeoutMs) {
        awaitWithTimeout(timeoutMs);
        return getResult();
    }

    /** True only when true was sent (never null). */
    @Override
    public Boolean getResult() {
        return Boolean.TRUE.equals(super.getResult());
    }
}
