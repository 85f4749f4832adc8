/*
 * Push payload with alert text, a validity flag, a link and an int type code; constants 1 and 2
 * name two type values.
 */
package com.zalbevia.teacher.receiver.vo;

public class BasePushResponse {

    public static final int CLASS_FINISH_HW = 2;
    public static final int STUDENT_FINISH_HW = 1;

    public String alert;
    public boolean isValid;
    public int type;
    public String linkUrl;

}
