/*
 * Toast request; length is meant to hold LENGTH_SHORT or LENGTH_LONG but defaults to 0.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class ToastRequest extends BaseVappRequest {
    public static final byte LENGTH_SHORT = 1;
    public static final byte LENGTH_LONG = 2;

    public String msg;
    public byte length;
}
