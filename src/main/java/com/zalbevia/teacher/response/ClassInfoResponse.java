/*
 * Returns a Clazz together with the teacher's remaining credit and credit settings: a map of
 * available credit types, the selected creditType, its name and a deeplink string.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.Map;

public class ClassInfoResponse extends BaseResponse {

    // 平台积分
    public static final byte TYPE_TTLX = 1;
    // 自定义
    public static final byte TYPE_CUSTOM = 2;

    public Clazz clazz;

    public int teacherRemainingCredit;
    /**
     * Keys are boxed Byte values, so a lookup must pass a Byte; an int literal autoboxes to
     * Integer and finds nothing.
     */
    public Map<Byte,String> availableCreditTypeMap;
    public byte creditType;
    public String creditName; // credit name
    public String batchGiveCreditsDeeplink;

}
