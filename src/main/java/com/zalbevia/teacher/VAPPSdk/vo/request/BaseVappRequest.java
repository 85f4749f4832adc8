/*
 * Shared parent whose one field every request subclass inherits.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 所有VAPP请求的基类，保证每个请求都有__signature字段
 */
public class BaseVappRequest {
    /**
     * Null until assigned.
     */
    public String __signature;
}
