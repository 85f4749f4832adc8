/*
 * Holds one shared string constant, KEY, readable from anywhere.
 */
package com.zalbevia.student.consts;

public class AppConsts {
    public static final String KEY = "YOUR_KEY";
}
