/*
 * Key-value storage request; durable stays false unless the caller sets it.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class StorageRequest extends BaseVappRequest {
    public String key;
    public String value;
    /**
     * true代表是永久存储数据
     */
    public boolean durable = false;
}
