/*
 * Pairs an int totalCount with a list of Book entries, the same Book type that BookListResponse
 * uses.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Book;

import java.util.List;

public class CompanyBookSearchResponse extends BaseResponse {

    public int totalCount;
    public List<Book> books;

}
