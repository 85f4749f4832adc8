/*
 * Bundles a StudentHomework, its Homework and hwChecksum with a list of share entrance codes that
 * are matched against the byte constants below.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.StudentHomework;

import java.util.List;

public class HwInfoResponse extends BaseResponse {

    public StudentHomework studentHomework;
    public Homework homework;
    /**
     * Elements are boxed Byte, so contains(SHARE_ENTRANCE_TYPE_DY) matches through byte
     * autoboxing, while an int literal such as 3 boxes to Integer and never matches.
     */
    public List<Byte> shareEntranceTypeList;
    public String hwChecksum;

    public static final byte SHARE_ENTRANCE_TYPE_WECHAT_TIMELINE = 1;
    public static final byte SHARE_ENTRANCE_TYPE_WECHAT_FRIENDS = 2;
    public static final byte SHARE_ENTRANCE_TYPE_DY = 3;

}
