/*
 * Wraps a list of Season entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Season;

import java.util.List;

public class SeasonListResponse extends BaseResponse{

    public List<Season> seasons;
}
