/*
 * Capture region given as an x, y origin plus width and height.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class ScreenShotRequest extends BaseVappRequest {
    /**
     * 视图截图
     */
    public int x;
    public int y;

    public int width;
    public int height;
}
