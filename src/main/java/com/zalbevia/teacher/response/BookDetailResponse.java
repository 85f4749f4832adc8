/*
 * Extends BaseResponse with a single Book object.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Book;

public class BookDetailResponse extends BaseResponse {

    public Book book;

}
