/*
 * Wraps a list of RankingList entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.RankingList;

import java.util.List;

public class RankingListResponse extends BaseResponse {
    public List<RankingList> rankingLists;

}
