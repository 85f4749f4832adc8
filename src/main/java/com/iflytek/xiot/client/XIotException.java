/*
 * A checked exception with an optional error code. The code is null unless it is given to the
 * two-argument constructor or set later.
 */
package com.iflytek.xiot.client;

public class XIotException extends Exception {

    /**
     * This field is public as well as settable, so callers can read or replace it directly.
     */
    public XIotDeviceErrorCode errorCode = null;

    public XIotException(String message) {
        super(message);
    }

    public XIotException(XIotDeviceErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public XIotException(Throwable throwable) {
        super(throwable);
    }

    public XIotDeviceErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(XIotDeviceErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
