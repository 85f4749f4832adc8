/*
 * Builds display labels for homework types from string resources, one constant per type plus a
 * fallback for an unknown type. Each value is read through Utils.getApp() when the class is first
 * initialized, so the application must be available by then. Every label keeps the language active
 * at that moment even if the locale changes later.
 */
package com.zalbevia.student.consts;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

public class HwTypeConsts {

    /**
     * Static final fields are assigned only once, during class initialization, so changing
     * resources afterwards never updates these values.
     */
    public static final String LISTEN_SPEAK         = Utils.getApp().getString(R.string.st_string_id771);
    public static final String VIDEO_DUB            = Utils.getApp().getString(R.string.st_string_id772);
    public static final String RECORD_VIDEO         = Utils.getApp().getString(R.string.st_string_id773);
    public static final String CLICK_READ           = Utils.getApp().getString(R.string.st_string_id774);
    public static final String CLICK_MIX            = Utils.getApp().getString(R.string.st_string_id775);
    public static final String MICRO_CLASS          = Utils.getApp().getString(R.string.st_string_id476);
    public static final String PRACTICE_AFTER_SCHOOL= Utils.getApp().getString(R.string.st_string_id777);
    public static final String BEFORE_LESSON        = Utils.getApp().getString(R.string.st_string_id778);
    public static final String INTERACTIVE_VIDEO    = Utils.getApp().getString(R.string.st_string_id779);
    public static final String CUSTOMIZED_PRACTICE  = Utils.getApp().getString(R.string.st_string_id780);
    public static final String KET_LESSON           = Utils.getApp().getString(R.string.st_string_id781);
    public static final String QB_EXERCISE          = Utils.getApp().getString(R.string.st_string_id477);
    public static final String MIX_CONTENT          = Utils.getApp().getString(R.string.st_string_id139);
    public static final String ARENA                = Utils.getApp().getString(R.string.st_1_string_id74);
    /**
     * Fallback label; it is an ordinary resource string like the rest, and nothing in this class
     * maps a type code to it.
     */
    public static final String UNKNOW               = Utils.getApp().getString(R.string.st_string_id784);

}
