/*
 * Carries a byte status code and a long badge count for the classroom entrance.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class ClassroomEntranceStatusResponse extends BaseResponse {

    public static byte STATUS_HIDE = 1;
    public static byte STATUS_SHOW = 2;

    /**
     * Defaults to 0, which matches neither STATUS_HIDE (1) nor STATUS_SHOW (2).
     */
    public byte interactClassStatus;
    public long badgeCount;
}
