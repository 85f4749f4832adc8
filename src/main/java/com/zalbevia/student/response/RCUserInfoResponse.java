/*
 * Wraps an ArrayList of RCUserInfo taken from the teacher package's vo types.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.teacher.response.vo.RCUserInfo;

import java.util.ArrayList;

public class RCUserInfoResponse extends BaseResponse {
    public ArrayList<RCUserInfo> userInfos;
}
