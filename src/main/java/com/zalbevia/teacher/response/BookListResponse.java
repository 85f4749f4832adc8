/*
 * Pairs an int totalCount with an ArrayList of Book; BookCollectionResponse extends this class and
 * inherits both fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Book;

import java.util.ArrayList;

public class BookListResponse extends BaseResponse {

    public int totalCount;

    public ArrayList<Book> books;

}
