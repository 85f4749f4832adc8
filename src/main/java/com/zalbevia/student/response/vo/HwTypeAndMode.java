package com.zalbevia.student.response.vo;

/**
 * Pairs a homework type and mode with a display name, a deeplink and three icon URL variants. It
 * does not override equals, so list lookups such as contains compare instances by reference.
 */
public class HwTypeAndMode {
    public String name;
    public String deeplink;
    public String iconUrl;
    public String iconUrlV2;
    public String iconUrlV3;
    public Byte type;
    public Byte mode;

}
