/*
 * Describes one published update for an app code and platform. The platform field takes
 * PLATFORM_IOS or PLATFORM_ANDROID, matching its inline comment.
 */
package com.zalbevia.student.response.vo;

public class RNUpdateLog {

    public static final String RN_APP_CODE = "QuestionBankRN";
    public static final String RN_VAPP_VERSION = "1.9.0";
    public static final byte PLATFORM_IOS = 1;
    public static final byte PLATFORM_ANDROID = 2;

    public String appCode;
    public String version;
    public String minVersion;
    public String desc;
    public byte platform; // 1:iphone 2:android
    public String url;
}
