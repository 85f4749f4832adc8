/*
 * Unchecked exception built from either a message or a wrapped cause.
 */
package com.iflytek.xiot.thirdparty;

public class ClientRuntimeException extends RuntimeException {
    public ClientRuntimeException(String message) {
        super(message);
    }

    public ClientRuntimeException(Throwable cause) {
        super(cause);
    }
}
