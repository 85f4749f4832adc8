/*
 * Unchecked exception for media processing failures, with an optional message.
 */
package com.zalbevia.teacher.exception;

public class MediaProcessException extends RuntimeException {
    public MediaProcessException() {
        super();
    }

    public MediaProcessException(String msg) {
        super(msg);
    }
}
