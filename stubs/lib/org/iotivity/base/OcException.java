// Stand-in for IoTivity (not served): the exception its calls throw, with its error code.
package org.iotivity.base;

public class OcException extends Exception {
    private final ErrorCode errorCode;

    public OcException(ErrorCode errorCode, String message) {
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
