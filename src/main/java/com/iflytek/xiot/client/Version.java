/*
 * Returns fixed version strings: the full version, a version code and a major.minor name.
 */
package com.iflytek.xiot.client;

public class Version {
    public static String getVersion() {
        return "2.1.2";
    }

    public static String getVersionCode() {
        return "2";
    }

    public static String getVersionName() {
        return "2.1";
    }
}
