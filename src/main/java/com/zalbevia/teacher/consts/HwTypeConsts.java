/*
 * Holds the display labels of the homework types, each read once from the app's string resources
 * when the class is first initialised.
 */
package com.zalbevia.teacher.consts;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

public class HwTypeConsts {
    /**
     * Every field is computed at class initialisation through Utils.getApp(), so the application
     * must already be reachable there before any field of this class is touched. A language change
     * later in the same process does not update these texts, and because they are localised,
     * comparing them with other strings only works in the current language.
     */
    public static final String LISTEN_READ = Utils.getApp().getString(R.string.te_string_id1007);
    public static final String VIDEO_DUB = Utils.getApp().getString(R.string.te_string_id555);
    public static final String RECORD_VIDEO = Utils.getApp().getString(R.string.te_string_id524);
    public static final String CLICK_READ = Utils.getApp().getString(R.string.te_string_id1010);
    public static final String MIX = Utils.getApp().getString(R.string.te_string_id1011);
    public static final String CHILD_SONG = Utils.getApp().getString(R.string.te_string_id1012);
    public static final String TRAIN_EAR = Utils.getApp().getString(R.string.te_string_id1013);
    public static final String MICRO_LESSON = Utils.getApp().getString(R.string.te_string_id526);
    public static final String AFTER_SCHOOL_EXERCISE = Utils.getApp().getString(R.string.te_string_id606);
    public static final String BEFORE_LESSON = Utils.getApp().getString(R.string.te_string_id607);
    public static final String CUSTOMIZED_PRACTICE = Utils.getApp().getString(R.string.te_string_id1017);
    public static final String INTERACTIVE_VIDEO = Utils.getApp().getString(R.string.te_string_id609);
    public static final String KET = Utils.getApp().getString(R.string.te_string_id1019);
    public static final String QB_EXERCISE = Utils.getApp().getString(R.string.te_string_id611);
    public static final String MIX_CONTENT = Utils.getApp().getString(R.string.te_string_id1021);
    public static final String EXAM = Utils.getApp().getString(R.string.te_string_id1022);

    /**
     * Kept apart from the list above but resolved the same way at class initialisation.
     */
    public static final String ARENA = Utils.getApp().getString(R.string.te_1_string_id5);
}
