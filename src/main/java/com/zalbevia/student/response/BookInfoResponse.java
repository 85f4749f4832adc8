/*
 * Holds one Book in the same shape as BookDetailResponse, but as a separate class.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Book;

public class BookInfoResponse extends BaseResponse {

    public Book book;

}
