package com.zalbevia.student.response.vo;

/**
 * Pairs a display name with an int type taken from TYPE_CHINESE or TYPE_ENGLISH; an unset type is
 * 0 and matches neither.
 */
public class Language {

    public static final int TYPE_CHINESE = 1;
    public static final int TYPE_ENGLISH = 2;

    public String languageName;
    public int type;
}
