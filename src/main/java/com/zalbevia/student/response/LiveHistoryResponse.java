/*
 * Pairs a page of Liveroom entries with a separately stored totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Liveroom;

import java.util.List;

public class LiveHistoryResponse extends BaseResponse{
    public int totalCount;
    public List<Liveroom> liverooms;
}
