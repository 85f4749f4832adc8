/*
 * Public-field holder with no logic; all five fields are strings and start out null.
 */
package com.zalbevia.student.response.vo;

/**
 * The device's public IP and its location as the IP lookup service reports them.
 */
public class OuterNetInfo {

    public String ip;
    public String country;
    public String region;
    public String city;
    public String isp;
}
