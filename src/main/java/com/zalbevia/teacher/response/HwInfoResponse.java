/*
 * Response bundling a Homework, a StudentHomework, a checksum string, DefaultComment entries and a
 * list of share entrance type codes.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.DefaultComment;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.StudentHomework;

import java.util.List;

public class HwInfoResponse extends BaseResponse {
    /**
     * Share entrance codes 1, 2 and 3, typed as byte to match the Byte elements of
     * shareEntranceTypeList.
     */
    public static final byte SHARE_ENTRANCE_TYPE_WECHAT_TIMELINE = 1;
    public static final byte SHARE_ENTRANCE_TYPE_WECHAT_FRIENDS = 2;
    public static final byte SHARE_ENTRANCE_TYPE_DY = 3;

    public Homework homework;
    public StudentHomework studentHomework;
    public String hwChecksum;
    public List<DefaultComment> defaultComments;

    /**
     * Byte elements: contains(SHARE_ENTRANCE_TYPE_DY) boxes to Byte and can match, while
     * contains(3) boxes to Integer and never matches.
     */
    public List<Byte> shareEntranceTypeList;
}
