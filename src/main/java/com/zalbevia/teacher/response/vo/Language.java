/*
 * Pairs a type code matching TYPE_CHINESE or TYPE_ENGLISH with a language name.
 */
package com.zalbevia.teacher.response.vo;

public class Language {
    public static final int TYPE_CHINESE = 1;
    public static final int TYPE_ENGLISH = 2;
    //   /1:汉语  2:英语
    public int type;
    public String languageName;
}
