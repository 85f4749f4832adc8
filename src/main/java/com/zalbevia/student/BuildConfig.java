package com.zalbevia.student;

/**
 * The build constants that the Android Gradle build generates from its build file; this project builds
 * with Maven, so they are written here.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalbevia.student";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 7934;
    public static final String VERSION_NAME = "7.9.34";
    // Tencent IM SDK app ids (live class, live room): the product's own ids are not in the tree.
    public static final int NEW_IM_APPID = 0;
    public static final int OLD_IM_APPID = 0;
}
