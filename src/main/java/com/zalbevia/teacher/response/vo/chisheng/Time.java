/*
 * Holds the request, connect and callback times, all as strings.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Time {

    public String request;
    public String connect;
    public String callback;
}
