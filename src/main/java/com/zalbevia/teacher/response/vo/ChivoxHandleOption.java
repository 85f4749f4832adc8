/*
 * Pairs an action type, retry or stop, with a message string, and is built either empty or with
 * both values.
 */
package com.zalbevia.teacher.response.vo;

public class ChivoxHandleOption {

    public static final byte TYPE_RETRY = 1;
    public static final byte TYPE_STOP = 2;

    public byte type;
    public String message;

    /**
     * Leaves type at 0, which matches neither TYPE_RETRY nor TYPE_STOP, and leaves message null
     * until assigned.
     */
    public ChivoxHandleOption(){
    }

    public ChivoxHandleOption(byte type, String message) {
        this.type = type;
        this.message = message;
    }
}
