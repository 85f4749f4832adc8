/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.iflytek.xiot.thirdparty;

public class WrappedException extends Exception {
    public WrappedException(Throwable thrown) {
        super(thrown);
    }
}
