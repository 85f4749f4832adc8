package com.iflytek.xiot.client;

/**
 * Checked exception thrown by the connect and disconnect overloads that take a timeout.
 */
public class XIotTimeoutException extends Exception {

    /**
     * Constructor for XIotTimeoutException
     *
     * @param message the exception string
     */
    public XIotTimeoutException(String message) {
        super(message);
    }

    /**
     * Constructor for XIotTimeoutException
     *
     * @param ex the cause of the exception
     */
    public XIotTimeoutException(Throwable ex) {
        super(ex);
    }
}
