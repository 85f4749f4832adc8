/*
 * Request carrying one text string for logging.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class LogRequest extends BaseVappRequest {
    public String text;
}
