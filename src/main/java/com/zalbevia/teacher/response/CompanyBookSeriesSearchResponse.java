/*
 * Pairs an int totalCount with a list of BookSeries entries in seriesList; the count is stored
 * separately.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.BookSeries;

import java.util.List;

public class CompanyBookSeriesSearchResponse extends BaseResponse {

    public int totalCount;
    public List<BookSeries> seriesList;

}
