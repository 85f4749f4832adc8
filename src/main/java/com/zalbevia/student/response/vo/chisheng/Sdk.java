package com.zalbevia.student.response.vo.chisheng;

public class Sdk {

    /**
     * timestamp : 1470222576700
     * source : android
     * protocol : socket
     * version : 1.0.03
     */

    public String protocol;
    /**
     * The sample reports source android and protocol socket.
     */
    public String source;
    public String version;

}
