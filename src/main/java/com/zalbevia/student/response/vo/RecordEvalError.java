/*
 * Describes an evaluation failure: a type from the TYPE_ constants, a mode, a message, and
 * optionally an engine error code and session id.
 */
package com.zalbevia.student.response.vo;

public class RecordEvalError {

    public static final byte TYPE_RETRY = 1;
    public static final byte TYPE_STOP = 2;
    public static final byte TYPE_SWITCH_RETRY = 3;

    public byte type;
    public byte mode;
    public String message;
    public Integer engineErrorCode;
    public String sessionId;

    public RecordEvalError() {
    }

    /**
     * The parameter order is mode then type, the reverse of the field order, so arguments are easy
     * to swap.
     */
    public RecordEvalError(byte mode, byte type, String message) {
        this.type = type;
        this.mode = mode;
        this.message = message;
    }

    /**
     * The int code is boxed into engineErrorCode; the shorter constructors leave it null.
     */
    public RecordEvalError(byte mode, byte type, String message, int engineErrorCode, String sessionId) {
        this.type = type;
        this.mode = mode;
        this.message = message;
        this.engineErrorCode = engineErrorCode;
        this.sessionId = sessionId;
    }
}
