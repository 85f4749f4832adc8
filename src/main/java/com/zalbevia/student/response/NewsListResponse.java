/*
 * Pairs a News list with a totalCount int stored apart from it.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.News;

import java.util.List;

public class NewsListResponse extends BaseResponse{
    public int totalCount;
    public List<News> newsList;
}
