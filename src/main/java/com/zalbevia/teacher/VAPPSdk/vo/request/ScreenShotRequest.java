/*
 * Describes a screenshot region by its x and y origin plus width and height.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 截屏请求
 *
 */
public class ScreenShotRequest extends BaseVappRequest {

    public int x;
    public int y;
    // 截屏宽度
    public int width;
    // 截屏高度
    public int height;
}
