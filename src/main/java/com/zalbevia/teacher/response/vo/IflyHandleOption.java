/*
 * Tells the caller whether to retry or stop, with an accompanying message.
 */
package com.zalbevia.teacher.response.vo;

public class IflyHandleOption {

    public final static byte TYPE_RETRY = 1;
    public final static byte TYPE_STOP = 2;

    public byte type;
    public String message;

    public IflyHandleOption() {

    }
    public IflyHandleOption(byte type,String message) {
        this.type = type;
        this.message = message;
    }

}
