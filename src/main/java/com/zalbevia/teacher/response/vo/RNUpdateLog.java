/*
 * Update record for the RN module, matched by appCode and platform. It carries a download url, a
 * version, a newline-separated description and a minVersion below which no update is applied.
 */
package com.zalbevia.teacher.response.vo;

/******************
 * RN独立出来一个版本，但使用APP主版本来控制，这里只控制RN的更新
 * ********************/

public class RNUpdateLog {

    public static final byte PLATFORM_IOS = 1;
    public static final byte PLATFORM_ANDROID = 2;

    public static final String RN_APP_CODE = "QuestionBankRN";
    public static final String RN_VAPP_VERSION = "1.9.0";

    // 最低支持的版本号，如果小于此号，不进行更新
    public String minVersion;
    public String version;
    public String url;
    // 多行用\n分隔
    public String desc;
    /**
     * Holds PLATFORM_IOS or PLATFORM_ANDROID; the version fields are plain strings.
     */
    public byte platform;
    public String appCode;
}
