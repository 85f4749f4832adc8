/*
 * Response carrying an ArrayList of RCUserInfo entries.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.RCUserInfo;

import java.util.ArrayList;

public class RCUserInfoResponse extends BaseResponse {
    public ArrayList<RCUserInfo> userInfos;

}
