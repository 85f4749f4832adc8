/*
 * Carries a retry-or-stop choice with a message.
 */
package com.zalbevia.student.response.vo;

public class ChivoxHandleOption {
    public static final byte TYPE_RETRY = 1;
    public static final byte TYPE_STOP = 2;

    public byte type;
    public String message;

    /**
     * Leaves type at 0, which matches neither constant.
     */
    public ChivoxHandleOption() {}

    public ChivoxHandleOption(byte type, String message) {
        this.type = type;
        this.message = message;
    }
}
