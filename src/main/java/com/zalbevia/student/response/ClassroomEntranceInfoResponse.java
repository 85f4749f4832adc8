/*
 * Holds a byte entrance status: 1 hides the interactive classroom entry and 2 shows it; a value
 * such as 0 matches neither constant.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class ClassroomEntranceInfoResponse extends BaseResponse {
    public byte interactClassStatus;
    public static final byte STATUS_HIDE = 1; //隐藏
    public static final byte STATUS_SHOW = 2; //显示

}
