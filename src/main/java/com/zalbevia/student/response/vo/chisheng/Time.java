/*
 * Per-phase timings of a response, kept as strings: request, connect and callback.
 */
package com.zalbevia.student.response.vo.chisheng;

public class Time {

    /**
     * request : 1470222581877
     * connect : 33
     * callback : 236
     */

    public String request;
    public String connect;
    public String callback;

}
