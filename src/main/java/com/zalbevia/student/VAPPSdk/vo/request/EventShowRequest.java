/*
 * Request pairing an event id with a boolean show flag.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class EventShowRequest extends BaseVappRequest {

    public long eventId;
    public boolean isShow;
}
