/*
 * Holds a single public static string constant, KEY, for shared use.
 */
package com.zalbevia.teacher.consts;

public class AppConsts {

    public static final String KEY = "REPLACE_WITH_KEY";

}
