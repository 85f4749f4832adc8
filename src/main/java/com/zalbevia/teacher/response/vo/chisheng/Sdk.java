/*
 * Records the SDK version, source and protocol as strings.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Sdk {

    public String version;
    public String source;
    public String protocol;
}
