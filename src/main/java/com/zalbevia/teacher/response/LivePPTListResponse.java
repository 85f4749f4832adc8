/*
 * Response with a list of LiveFile entries in pptList and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.LiveFile;

import java.util.List;

public class LivePPTListResponse extends BaseResponse {
    public List<LiveFile> pptList;
    public int totalCount;
}
