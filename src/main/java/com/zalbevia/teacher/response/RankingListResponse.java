/*
 * Response with a list of RankingList entries and an integer classCount.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.RankingList;

import java.util.List;

public class RankingListResponse extends BaseResponse {
    public int classCount;
    public List<RankingList> rankingLists;
}
