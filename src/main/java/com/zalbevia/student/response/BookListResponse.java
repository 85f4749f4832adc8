/*
 * Holds books in a concrete ArrayList, plus an int totalCount kept separately from the list's own
 * size.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Book;

import java.util.ArrayList;

public class BookListResponse extends BaseResponse{
    public ArrayList<Book> books;
    public int totalCount;
}
