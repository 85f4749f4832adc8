/*
 * Common base of every request type here, adding a __signature string.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class BaseVappRequest {
    public String __signature;
}
