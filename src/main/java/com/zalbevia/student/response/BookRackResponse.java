/*
 * Holds a List of Book plus an int totalCount, as plain public fields.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Book;

import java.util.List;

public class BookRackResponse extends BaseResponse {
    public int totalCount;
    public List<Book> books;
}
