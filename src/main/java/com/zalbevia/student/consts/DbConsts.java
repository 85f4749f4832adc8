/*
 * Names the database and gives two-state status codes for student homework and lesson download
 * records.
 */
package com.zalbevia.student.consts;

public class DbConsts {
    public static final String DB_NAME = "com.zalbevia.student.db";

    /**
     * Status values start at 1, so 0 matches neither state.
     */
    public static final int STUDENTHW_STATUS_UNFINISH = 1;
    public static final int STUDENTHW_STATUS_FINISH = 2;

    public static final int LESSON_STATUS_UNDOWNLOADED = 1;
    public static final int LESSON_STATUS_DOWNLOADED = 2;
}
