/*
 * Shows a toast with msg for a duration chosen by length.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 显示Toast请求
 *
 */
public class ToastRequest extends BaseVappRequest {
    //显示时间的长短，长：LENGTH_LONG；短：LENGTH_SHORT

    //显示吐司时传递的信息
    public String msg;
    /**
     * Takes LENGTH_SHORT or LENGTH_LONG; unset it is 0, which matches neither.
     */
    public byte length;
    public static final byte LENGTH_SHORT = 0x01;
    public static final byte LENGTH_LONG = 0x02;

}
